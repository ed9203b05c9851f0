import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * A text field of rows lines of cols characters showing its text in a box; FIRE edits the text in
 * the device's own text editor (Display.editText).
 */
public class TextInput extends Item {
	// space between the box and the text
	private static final int INSET = 2;

	private String text;
	private int rows;
	private int cols;
	/**
	 * 0 is TextField.ANY, so a new field has no constraints.
	 */
	private int constraint;

	public TextInput(String text, int rows, int cols) {
		this.text = text;
		this.rows = rows;
		this.cols = cols;
		setFocusable(true);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	/**
	 * Returns the lcdui TextField constraints the editor is opened with.
	 */
	public int getConstraint() {
		return constraint;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}

	public boolean keyPressed(int gameAction) {
		// A disabled field leaves FIRE unhandled.
		if (gameAction == Canvas.FIRE && isEnabled()) {
			Display.getInstance().editText(this);
			return true;
		}
		return false;
	}

	protected void paintContent(Painter p) {
		ImageHolder style = getStyle();
		Font font = style.getFont();
		int x = style.getPadding(1);
		int y = style.getPadding(0);
		int width = getWidth() - x - style.getPadding(3);
		p.setColor(ItemView.textColor(this));
		// The box spans the area inside the padding; the - 1 keeps the outline within it.
		p.drawRect(x, y, width - 1, getHeight() - y - style.getPadding(2) - 1);
		String shown = text;
		// a password is shown as one '*' a character
		if ((constraint & TextField.PASSWORD) != 0) {
			StringBuffer stars = new StringBuffer();
			// text must not be null here, as its length is read.
			for (int i = 0; i < text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		p.setFont(font);
		// the text is broken where a line reaches the right side of the box
		int start = 0;
		// At most rows lines are drawn; text beyond them is not shown.
		for (int line = 0; line < rows && start < shown.length(); line++) {
			// Each line takes at least one character, so a character wider than the box still
			// advances start and the loop ends.
			int end = start + 1;
			// Lines break on any character, not between words; the text stays INSET clear of each
			// side.
			while (end < shown.length()
					&& font.substringWidth(shown, start, end + 1 - start) <= width - 2 * INSET) {
				end++;
			}
			p.drawString(shown.substring(start, end), x + INSET, y + INSET + line * font.getHeight());
			start = end;
		}
	}

	protected Dimension calcPreferredSize() {
		ImageHolder style = getStyle();
		Font font = style.getFont();
		// E.g. cols 10, 'M' 8 pixels wide, all paddings 2: width 80 + 4 + 4 = 88.
		return new Dimension(cols * font.charWidth('M') + 2 * INSET + style.getPadding(1)
				+ style.getPadding(3), rows * font.getHeight() + 2 * INSET + style.getPadding(0)
				+ style.getPadding(2));
	}
}
