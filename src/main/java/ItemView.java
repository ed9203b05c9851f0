import javax.microedition.lcdui.Font;

/**
 * A label: a text, an icon or both, the icon left of the text.
 */
public class ItemView extends Item {
	// space between the icon and the text
	static final int GAP = 2;

	private String text;
	private Bitmap icon;

	public ItemView(String text) {
		this.text = text;
	}

	public ItemView(Bitmap icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	/** Sets the text; the caller repaints, as renderers set it while painting. */
	public void setText(String text) {
		this.text = text;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * Returns the margin of the label's top side; setMargin gives all four sides one value.
	 */
	public int getMargin() {
		// Only the top side is read; the four sides are the same only after setMargin.
		return getStyle().getMargin(0);
	}

	public void setMargin(int margin) {
		for (int side = 0; side < 4; side++) {
			getStyle().setMargin(side, margin);
		}
	}

	public boolean animate() {
		// Only an Animated icon can ask for a repaint; a plain icon or text never does.
		return icon instanceof Animated && ((Animated) icon).advanceFrame();
	}

	protected void paintContent(Painter p) {
		ImageHolder style = getStyle();
		int x = style.getPadding(1);
		int top = style.getPadding(0);
		int height = getHeight() - top - style.getPadding(2);
		if (icon != null) {
			// The icon is centred in the content height; a taller icon gets a negative offset and
			// overflows at top and bottom.
			icon.draw(p, x, top + (height - icon.getHeight()) / 2);
			x += icon.getWidth() + GAP;
		}
		if (text != null) {
			Font font = style.getFont();
			p.setFont(font);
			p.setColor(textColor(this));
			p.drawString(text, x, top + (height - font.getHeight()) / 2);
		}
	}

	/**
	 * Returns the colour an item draws its text with; a disabled item's is greyed, halfway between
	 * the text and the background colour.
	 */
	static int textColor(Item item) {
		int color = item.getStyle().getFgColor(item.hasFocus());
		if (!item.isEnabled()) {
			// Masking with 0xfefefe clears each channel's low bit, so the shift cannot carry a bit
			// into the next channel. Black and white give 0x7f7f7f.
			color = ((color & 0xfefefe) >> 1) + ((item.getStyle().getBgColor(false) & 0xfefefe) >> 1);
		}
		return color;
	}

	protected Dimension calcPreferredSize() {
		ImageHolder style = getStyle();
		int width = 0;
		int height = 0;
		if (icon != null) {
			width = icon.getWidth();
			height = icon.getHeight();
		}
		if (text != null) {
			Font font = style.getFont();
			// The gap is counted only when there is both an icon and a text, matching
			// paintContent.
			width += (icon != null ? GAP : 0) + font.stringWidth(text);
			height = Math.max(height, font.getHeight());
		}
		return new Dimension(width + style.getPadding(1) + style.getPadding(3),
				height + style.getPadding(0) + style.getPadding(2));
	}
}
