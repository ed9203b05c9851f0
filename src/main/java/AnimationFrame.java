import java.util.Vector;

/**
 * One frame of an AnimatedImage after the first: from its time on, the image shows base pixels with
 * some rows replaced. Rows top to bottom (exclusive) are the ones that changed from the previous frame.
 */
final class AnimationFrame {
	private int time;
	private byte[] pixels;
	private byte[][] rows;
	int top;
	int bottom;

	/** A full frame: every row is new (the pixel count bounds the row count). */
	AnimationFrame(int time, byte[] pixels) {
		this.time = time;
		this.pixels = pixels;
		// pixels.length bounds every row index, since a row holds at least one pixel; top stays 0.
		bottom = pixels.length;
	}

	/**
	 * The base pixels with the rows rowIds (Integer) replaced by rowPixels (byte[]); changed tells
	 * whether the rows differ from the previous frame's.
	 */
	AnimationFrame(int time, byte[] base, Vector rowIds, Vector rowPixels, boolean changed) {
		this.time = time;
		pixels = base;
		// With no rows, rows stays null and top and bottom stay 0, so no range is marked changed.
		if (rowIds.size() == 0)
			return;
		// All rows share the first row's length: 1200 base pixels in 40-pixel rows give 30 rows.
		rows = new byte[base.length / ((byte[]) rowPixels.elementAt(0)).length][];
		// Starts past the last row, so the minimum over the ids wins.
		top = rows.length;
		for (int i = 0; i < rowIds.size(); i++) {
			int id = ((Integer) rowIds.elementAt(i)).intValue();
			rows[id] = (byte[]) rowPixels.elementAt(i);
			top = Math.min(top, id);
			bottom = Math.max(bottom, id + 1);
		}
		if (!changed)
			top = bottom = 0;
	}

	/** frame scaled to width x height over the scaled base pixels; dx, dy: 16.16 source steps. */
	AnimationFrame(int time, byte[] base, AnimationFrame frame, int dx, int dy, int width, int height) {
		this.time = time;
		pixels = base;
		if (frame.rows != null)
			rows = new byte[height][];
		for (int ty = 0; ty < height; ty++) {
			// 16.16 step: with dy = 0x8000, target rows 0, 1, 2, 3 read source rows 0, 0, 1, 1.
			int sy = (ty * dy) >> 16;
			byte[] src = frame.rows == null ? null : frame.rows[sy];
			if (src != null) {
				byte[] row = rows[ty] = new byte[width];
				for (int tx = 0, sx = 0; tx < width; tx++, sx += dx)
					row[tx] = src[sx >> 16];
			}
			// A target row is changed when its source row is; bottom 0 means none has been found
			// yet.
			if (sy >= frame.top && sy < frame.bottom) {
				if (bottom == 0)
					top = ty;
				bottom = ty + 1;
			}
		}
	}

	int getTime() {
		return time;
	}

	static byte[] getPixels(AnimationFrame frame) {
		return frame.pixels;
	}

	/** Row k of the frame when it replaces the base pixels' row, else null. */
	static byte[] getRow(AnimationFrame frame, int k) {
		return frame.rows == null ? null : frame.rows[k];
	}
}
