// Picasa chosen: the password is asked for.
final class EnableAction implements ActionHandler {
	private final Viewer field;
	private final ItemView label;

	EnableAction(AppContext context, Viewer field, ItemView label) {
		this.field = field;
		this.label = label;
	}

	public final void actionPerformed(ActionEvent event) {
		// The field and its label are enabled together, as DisableAction disables them.
		field.setEnabled(true);
		label.setEnabled(true);
	}
}
