/**
 * An image backed by a row-major int pixel array of width times height entries, drawn with
 * drawRGB. Resizing resamples into a new array, while rotating and drawing onto it throw.
 */
public final class RGBImage extends Bitmap {
	private int width;
	private int height;
	private int[] pixels;
	private boolean alpha;

	public RGBImage(int[] pixels, int width, int height) {
		super(null);
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public final Bitmap scaled(int newWidth, int newHeight) {
		if ((width != newWidth) || (height != newHeight)) {
			// The row buffer matches the source width, and the output array holds newWidth times
			// newHeight pixels.
			int[] rowBuffer = new int[width];
			int[] scaledPixels = new int[newWidth * newHeight];
			scaleArray(width, height, newHeight, newWidth, rowBuffer, scaledPixels);

			return new RGBImage(scaledPixels, newWidth, newHeight);
		}
		// At the same size, scaled returns this image itself, not a copy.
		return this;
	}

	/**
	 * Unlike scaled, setSize swaps in the resampled array and changes this image.
	 */
	public final void setSize(int newWidth, int newHeight) {
		if ((width != newWidth) || (height != newHeight)) {
			int[] rowBuffer = new int[width];
			int[] scaledPixels = new int[newWidth * newHeight];
			scaleArray(width, height, newHeight, newWidth, rowBuffer, scaledPixels);

			width = newWidth;
			height = newHeight;
			pixels = scaledPixels;
		}
	}

	public final Bitmap rotate(int degrees) {
		throw new RuntimeException("The rotate method is not supported by RGB images at the moment");
	}

	public final Painter getGraphics() {
		throw new RuntimeException("RGBImage objects can't be modified via graphics");
	}

	public final int[] getPixels() {
		// Returns the backing array itself, so writes into it change the image.
		return pixels;
	}

	final void copyPixels(int[] dest, int offset, int x, int y, int w, int h) {
		// Copies a w by h block starting at (x, y) into dest, packed w pixels per row from offset.
		// With width 10, x 2 and y 1, reading starts at index 12, then 22.
		int i = y * width + x;
		for (int j = 0; j < h; j++) {
			int k = j * w;
			for (int j2 = 0; j2 < w; j2++)
				dest[(offset + k + j2)] = pixels[(i + j2)];
			i += width;
		}
	}

	protected final void drawOn(Painter painter, Object context, int x, int y) {
		painter.drawRGB(pixels, 0, x, y, width, height, !alpha);
	}

	public final void setAlpha(boolean alpha) {
		this.alpha = alpha;
	}

	public final boolean isAlpha() {
		return alpha;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
