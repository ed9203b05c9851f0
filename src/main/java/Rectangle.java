/**
 * A position and a size.
 */
public final class Rectangle {
	private final int x;
	private final int y;
	private final Dimension size;

	public Rectangle(int x, int y, Dimension size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final Dimension getSize() {
		return size;
	}
}
