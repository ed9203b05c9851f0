import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on a MIDP Graphics for the toolkit's items and images.
 */
public final class Painter {
	private final Graphics graphics;

	public Painter(Graphics graphics) {
		this.graphics = graphics;
	}

	public final Graphics getTarget() {
		return graphics;
	}

	public final int getClipX() {
		return graphics.getClipX();
	}

	public final int getClipY() {
		return graphics.getClipY();
	}

	public final int getClipWidth() {
		return graphics.getClipWidth();
	}

	public final int getClipHeight() {
		return graphics.getClipHeight();
	}

	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public final void clipRect(int x, int y, int width, int height) {
		graphics.clipRect(x, y, width, height);
	}

	public final void translate(int x, int y) {
		graphics.translate(x, y);
	}

	public final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public final void setFont(Font font) {
		graphics.setFont(font);
	}

	public final Font getFont() {
		return graphics.getFont();
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Fills with the current colour blended over what is there; alpha 255 is opaque.
	 */
	public final void fillRect(int x, int y, int width, int height, int alpha) {
		// Alpha 0 or less, or a width of 0 or less, draws nothing.
		if (alpha >= 255) {
			graphics.fillRect(x, y, width, height);
		} else if (alpha > 0 && width > 0) {
			int[] row = new int[width];
			// The alpha goes in the top byte: alpha 128 with 0x336699 gives 0x80336699.
			int argb = (alpha << 24) | (graphics.getColor() & 0xffffff);
			for (int i = 0; i < width; i++) {
				row[i] = argb;
			}
			// One image, one pixel high, is drawn once per row, so a fill of any height holds only
			// width ints.
			Image line = Image.createRGBImage(row, width, 1, true);
			for (int j = 0; j < height; j++) {
				drawImage(line, x, y + j);
			}
		}
	}

	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public final void drawString(String text, int x, int y) {
		// Text is anchored at its top-left corner, as the items' layout assumes.
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawImage(Image image, int x, int y) {
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws w x h pixels of rgb from offset, w pixels a row; an opaque image ignores the alpha byte.
	 * The pixels go through an image, because the emulator's Graphics.drawRGB ignores the
	 * translation, the clip and the alpha.
	 */
	public final void drawRGB(int[] rgb, int offset, int x, int y, int w, int h, boolean opaque) {
		int[] pixels = rgb;
		// createRGBImage reads from index 0, so a nonzero offset or a longer array is copied into
		// exactly w*h ints. An array shorter than offset + w*h throws here.
		if (offset != 0 || rgb.length != w * h) {
			pixels = new int[w * h];
			System.arraycopy(rgb, offset, pixels, 0, pixels.length);
		}
		// Alpha is processed only when the pixels are not opaque.
		drawImage(Image.createRGBImage(pixels, w, h, !opaque), x, y);
	}
}
