/**
 * An image that changes over time.
 */
public interface Animated {
	/** Moves to the frame due now; true when the shown frame changed. */
	boolean advanceFrame();

	/**
	 * Draws the current frame; advanceFrame decides which frame that is.
	 */
	void draw(Painter painter);
}
