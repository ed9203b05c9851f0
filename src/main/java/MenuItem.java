/**
 * A command of a form, reached with the soft keys or the command menu.
 */
public class MenuItem implements ActionHandler {
	private final String name;
	private final Bitmap icon;

	public MenuItem(String name, Bitmap icon) {
		this.name = name;
		this.icon = icon;
	}

	public final String getCommandName() {
		return name;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	/**
	 * A plain command answers the dialog it was chosen on; commands that do more override this.
	 */
	public void actionPerformed(ActionEvent event) {
		// A command chosen anywhere other than a dialog does nothing here.
		if (event.getSource() instanceof Dialog) {
			((Dialog) event.getSource()).answer(this);
		}
	}
}
