/**
 * An image of palette indexes, one byte a pixel.
 */
public class IndexedImage extends Bitmap {
	private int width;
	private int height;
	protected int[] palette;
	/**
	 * Row-major, width * height bytes; each byte, read unsigned, indexes palette.
	 */
	protected byte[] pixels;
	/**
	 * Scratch row of colours reused between paints and regrown when narrower than the image.
	 */
	protected int[] rowBuffer;

	public IndexedImage(int width, int height, int[] palette, byte[] pixels) {
		super(null);
		this.width = width;
		this.height = height;
		this.palette = palette;
		this.pixels = pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected void drawOn(Painter painter, Object view, int x, int y) {
		paintFrame(painter, view, x, y);
	}

	/** Draws the rows inside the painter's clip. */
	protected void paintFrame(Painter painter, Object view, int x, int y) {
		if (rowBuffer == null || rowBuffer.length < width)
			rowBuffer = new int[width];
		// Only rows inside the painter's vertical clip are converted: with y 10 and a clip from 0
		// to 50, rows 0 to 39 are drawn.
		int first = Math.max(0, painter.getClipY() - y);
		int last = Math.min(height, painter.getClipY() + painter.getClipHeight() - y);
		for (int k = first; k < last; k++) {
			int offset = k * width;
			for (int col = 0; col < width; col++)
				rowBuffer[col] = palette[pixels[offset + col] & 0xff];
			painter.drawRGB(rowBuffer, 0, x, y + k, width, 1, true);
		}
	}

	public void resize(int width, int height) {
		// Scaled before the fields change, because scalePixels takes this.width and this.height as
		// the source size.
		pixels = scalePixels(pixels, width, height);
		this.width = width;
		this.height = height;
	}

	public Bitmap scaled(int width, int height) {
		if (this.width == width && this.height == height)
			return this;
		// The new image shares this palette; only the pixels are scaled.
		return new IndexedImage(width, height, palette, scalePixels(pixels, width, height));
	}

	/** Nearest-neighbour scaling of src, which has this image's size, to width x height. */
	protected final byte[] scalePixels(byte[] src, int width, int height) {
		byte[] dest = new byte[width * height];
		// Source step in 16.16 fixed point: scaling 100 columns to 50 gives dx of 2 << 16, so
		// every second source column is taken.
		int dx = (this.width << 16) / width;
		int dy = (this.height << 16) / height;
		for (int ty = 0; ty < height; ty++) {
			int offset = ((ty * dy) >> 16) * this.width;
			for (int tx = 0, sx = 0; tx < width; tx++, sx += dx)
				dest[ty * width + tx] = src[offset + (sx >> 16)];
		}
		return dest;
	}
}
