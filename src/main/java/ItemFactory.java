import javax.microedition.lcdui.Image;

/**
 * The plain transitions: slides and a fade.
 */
public final class ItemFactory extends Page {
	/**
	 * Marks the fade; any other type slides, with 1 horizontal and everything else vertical.
	 */
	private static final int FADE = -1;
	private int type;
	private boolean forward;
	private boolean push;

	private ItemFactory(int type, boolean forward, int duration, boolean push) {
		super(duration);
		this.type = type;
		this.forward = forward;
		this.push = push;
	}

	/**
	 * A slide, horizontal (type 1) or vertical (type 0). Forward, the new screen comes in from the
	 * right or bottom over the old one; backward, the old one leaves that way uncovering the new one.
	 * With push, the other screen moves along instead of staying.
	 */
	public static ItemFactory create(int type, boolean forward, int duration, boolean push) {
		return new ItemFactory(type, forward, duration, push);
	}

	/** A fade from the old screen to the new one. */
	public static ItemFactory createDefault(int duration) {
		return new ItemFactory(FADE, true, duration, false);
	}

	public void paint(Painter p, Image from, Image to, int progress) {
		int w = to.getWidth();
		int h = to.getHeight();
		if (type == FADE) {
			p.drawImage(from, 0, 0);
			int[] row = new int[w];
			// The shift binds after the arithmetic, so the scaled progress becomes the alpha byte.
			// At progress 500 that is 127, or 0x7f000000; at 1000 it is 255, fully opaque.
			int alpha = progress * 255 / 1000 << 24;
			for (int y = 0; y < h; y++) {
				to.getRGB(row, 0, w, 0, y, w, 1);
				for (int x = 0; x < w; x++)
					row[x] = row[x] & 0xffffff | alpha;
				p.drawRGB(row, 0, 0, y, w, 1, false);
			}
			return;
		}
		int size = type == 1 ? w : h;
		int offset = size * progress / 1000;
		// the moving screen's offset from 0, and the other's
		int moving = forward ? size - offset : offset;
		// Example: size 240, progress 250 gives offset 60. Forward, the mover is at 180, and with
		// push the old screen is at -60. Backward with push, the new screen is at -180 and comes
		// in from the left or top.
		int other = push ? (forward ? -offset : offset - size) : 0;
		Image still = forward ? from : to;
		Image mover = forward ? to : from;
		if (type == 1) {
			p.drawImage(still, other, 0);
			p.drawImage(mover, moving, 0);
		} else {
			p.drawImage(still, 0, other);
			p.drawImage(mover, 0, moving);
		}
	}
}
