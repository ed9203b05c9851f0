import javax.microedition.lcdui.Image;

/**
 * A transition from one screen to another, played over a duration.
 */
public abstract class Page {
	private int duration;

	/**
	 * Progress 0 shows only from in both of ItemFactory's slides and its fade.
	 */
	public Page(int duration) {
		this.duration = duration;
	}

	/** The duration in milliseconds. */
	public int getDuration() {
		return duration;
	}

	/** Draws the transition at progress 0..1000 (1000 shows only to). */
	public abstract void paint(Painter p, Image from, Image to, int progress);
}
