/**
 * A position and a size.
 */
public final class Rectangle {
	final int x;
	final int y;
	final Dimension size;

	public Rectangle(int x, int y, Dimension size) {
		this.x = x;
		this.y = y;
		// The Dimension is kept as passed, not copied.
		this.size = size;
	}
}
