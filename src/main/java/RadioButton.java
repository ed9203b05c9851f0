/*
 * Draws a square box before the inherited label, filled when selected, and widens the preferred
 * size to fit it; FIRE has the group set by RadioGroup.add select this button, then runs its
 * handler.
 */
import javax.microedition.lcdui.Canvas;

/**
 * A choice of a RadioGroup: a box, filled when selected, before its label. FIRE selects it in its
 * group and runs its action handler.
 */
public class RadioButton extends ItemView {
	private boolean selected;
	RadioGroup group;

	public RadioButton(String text) {
		super(text);
		setFocusable(true);
	}

	public boolean isSelected() {
		return selected;
	}

	void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean keyPressed(int gameAction) {
		if (gameAction != Canvas.FIRE) {
			return false;
		}
		group.setSelected(this);
		fireAction();
		return true;
	}

	private int boxSize() {
		// Two thirds of the font height, rounded down: a 15 pixel font gives a 10 pixel box.
		return getStyle().getFont().getHeight() * 2 / 3;
	}

	protected void paintContent(Painter p) {
		ImageHolder style = getStyle();
		int box = boxSize();
		int x = style.getPadding(1);
		// Centres the box between top and bottom padding: height 30, paddings 2 and 2, box 10
		// gives y = 2 + 8 = 10.
		int y = style.getPadding(0) + (getHeight() - style.getPadding(0) - style.getPadding(2) - box) / 2;
		p.setColor(textColor(this));
		p.drawRect(x, y, box - 1, box - 1);
		if (selected) {
			p.fillRect(x + 2, y + 2, box - 4, box - 4);
		}
		p.translate(box + GAP, 0);
		super.paintContent(p);
		p.translate(-(box + GAP), 0);
	}

	protected Dimension calcPreferredSize() {
		Dimension size = super.calcPreferredSize();
		size.setWidth(size.getWidth() + boxSize() + GAP);
		return size;
	}
}
