import javax.microedition.lcdui.Image;

/**
 * An image the toolkit draws: a MIDP image, or pixels kept by a subclass.
 */
public class Bitmap {
	private Object image;

	public Bitmap(Object image) {
		this.image = image;
	}

	public static Bitmap createImage(byte[] data, int off, int len) {
		return new Bitmap(Image.createImage(data, off, len));
	}

	public int getWidth() {
		// A null image has zero size and draws nothing.
		return image == null ? 0 : ((Image) image).getWidth();
	}

	public int getHeight() {
		return image == null ? 0 : ((Image) image).getHeight();
	}

	public boolean isAnimated() {
		return false;
	}

	public final void draw(Painter painter, int x, int y) {
		drawOn(painter, painter.getTarget(), x, y);
	}

	protected void drawOn(Painter painter, Object view, int x, int y) {
		if (image != null)
			painter.drawImage((Image) image, x, y);
	}

	public Bitmap scaled(int width, int height) {
		int srcW = getWidth();
		int srcH = getHeight();
		// The same size returns this object itself, not a copy.
		if (srcW == width && srcH == height)
			return this;
		// width and height must be nonzero, because scaleArray divides by them.
		int[] scaledPixels = new int[width * height];
		// Height comes before width in scaleArray's arguments.
		scaleArray(srcW, srcH, height, width, new int[srcW], scaledPixels);
		RGBImage scaledImage = new RGBImage(scaledPixels, width, height);
		scaledImage.setAlpha(true);
		return scaledImage;
	}

	/** Copies the w x h pixels at x, y into dest from offset, w pixels a row. */
	void copyPixels(int[] dest, int offset, int x, int y, int w, int h) {
		((Image) image).getRGB(dest, offset, w, x, y, w, h);
	}

	/** Nearest-neighbour scaling of srcW x srcH pixels into dest, w x h, one source row at a time. */
	final void scaleArray(int srcW, int srcH, int h, int w, int[] rowBuffer, int[] dest) {
		// 16.16 steps: scaling 100 pixels to 40 gives dx = 0x28000, that is 2.5 source pixels per
		// target pixel.
		int dx = (srcW << 16) / w;
		int dy = (srcH << 16) / h;
		int row = -1;
		for (int ty = 0; ty < h; ty++) {
			int sy = (ty * dy) >> 16;
			// Each source row is read once, however many target rows repeat it.
			if (sy != row) {
				copyPixels(rowBuffer, 0, 0, sy, srcW, 1);
				row = sy;
			}
			int offset = ty * w;
			for (int tx = 0, sx = 0; tx < w; tx++, sx += dx)
				dest[offset + tx] = rowBuffer[sx >> 16];
		}
	}
}
