// Flickr chosen: it signs in without a password.
final class DisableAction implements ActionHandler {
	private final Viewer field;
	private final ItemView label;

	DisableAction(AppContext context, Viewer field, ItemView label) {
		this.field = field;
		this.label = label;
	}

	public final void actionPerformed(ActionEvent event) {
		// The field and its label are disabled together; the text is not cleared.
		field.setEnabled(false);
		label.setEnabled(false);
	}
}
