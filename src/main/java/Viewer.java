/**
 * A one-line text field, as the login dialog uses for the user, the password and the captcha.
 */
public class Viewer extends TextInput {
	public Viewer() {
		// One row of ten characters, starting empty rather than null.
		super("", 1, 10);
	}
}
