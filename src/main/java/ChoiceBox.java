import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list that shows only its selected value. LEFT and RIGHT step through the values, FIRE steps
 * forward; each step runs the action handler.
 */
public class ChoiceBox extends ItemList {
	// whether the steps go round at the ends; FIRE always does, so it reaches every value
	private boolean cyclic;

	public ChoiceBox(ListModel model) {
		super(model);
	}

	public ChoiceBox(String[] values) {
		super(toVector(values));
	}

	private static Vector toVector(String[] values) {
		Vector vector = new Vector(values.length);
		for (int i = 0; i < values.length; i++) {
			vector.addElement(values[i]);
		}
		return vector;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public boolean keyPressed(int gameAction) {
		int step;
		if (gameAction == Canvas.LEFT) {
			step = -1;
		} else if (gameAction == Canvas.RIGHT || gameAction == Canvas.FIRE) {
			step = 1;
		} else {
			return false;
		}
		int size = getModel().getSize();
		// With no selection (-1), LEFT gives -2, which goes to the last value when wrapping is
		// allowed.
		int index = getSelectedIndex() + step;
		if (index < 0 || index >= size) {
			// An empty list, or LEFT or RIGHT at an end without cyclic, does nothing and leaves
			// the key to the form.
			if (size == 0 || !(cyclic || gameAction == Canvas.FIRE)) {
				return false;
			}
			// With 3 values, stepping past index 2 gives 0 and stepping before 0 gives 2.
			index = index < 0 ? size - 1 : 0;
		}
		select(index);
		// The handler runs on every step, not only on FIRE.
		fireAction();
		return true;
	}

	protected void paintContent(Painter p) {
		ImageHolder style = getStyle();
		int x = style.getPadding(1);
		int y = style.getPadding(0);
		paintRow(p, row(getSelectedIndex(), true), x, y, getWidth() - x - style.getPadding(3),
				getHeight() - y - style.getPadding(2), hasFocus());
	}

	/**
	 * One row tall, because only the selected value is shown.
	 */
	int preferredRows() {
		return 1;
	}
}
