import java.util.Vector;

/**
 * Radio buttons of which one at a time is selected.
 */
public class RadioGroup {
	private Vector buttons = new Vector();

	public void add(RadioButton button) {
		buttons.addElement(button);
		// The back-reference lets FIRE on the button reach this group.
		button.group = this;
	}

	/**
	 * Selects button and clears the others; no handler runs.
	 */
	public void setSelected(RadioButton button) {
		// A button not in the group leaves every button cleared.
		for (int i = 0; i < buttons.size(); i++) {
			RadioButton other = (RadioButton) buttons.elementAt(i);
			other.setSelected(other == button);
		}
	}
}
