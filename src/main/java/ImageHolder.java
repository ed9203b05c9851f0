import javax.microedition.lcdui.Font;

/**
 * The style of an item: margins and the paddings by side (0 top, 1 left, 2 bottom, 3 right), the
 * background transparency of the normal and the focused state, and the theme's colours.
 */
public final class ImageHolder {
	private final int[] margins = new int[] { 1, 1, 1, 1 };
	private final int[] paddings = new int[] { 2, 2, 2, 2 };
	// index 0 is the normal state, 1 the focused one
	private final int[] bgTransparency = new int[] { 0, 255 };

	/**
	 * Side must be 0 to 3, as listed above.
	 */
	public final int getMargin(int side) {
		return margins[side];
	}

	public final void setMargin(int side, int margin) {
		margins[side] = margin;
	}

	public final int getPadding(int side) {
		return paddings[side];
	}

	public final void setBgTransparency(int transparency, boolean focused) {
		bgTransparency[focused ? 1 : 0] = transparency;
	}

	public final int getBgTransparency(boolean focused) {
		return bgTransparency[focused ? 1 : 0];
	}

	public final int getFgColor(boolean focused) {
		// The colours are read from the theme on each call, falling back to the given defaults.
		return focused ? ThemeManager.getInstance().getColor("selFgColor", 0xffffff)
				: ThemeManager.getInstance().getColor("fgColor", 0x000000);
	}

	public final int getBgColor(boolean focused) {
		return focused ? ThemeManager.getInstance().getColor("selBgColor", 0x404080)
				: ThemeManager.getInstance().getColor("bgColor", 0xffffff);
	}

	public final Font getFont() {
		// Always the platform's default font.
		return Font.getDefaultFont();
	}
}
