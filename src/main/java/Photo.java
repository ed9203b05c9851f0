// The upload screen's progress display.
final class Photo extends ItemView {

	/**
	 * Starts at 0% so the display has text before the first progress update.
	 */
	Photo() {
		super("Uploading 0%");
	}

	void setProgress(byte percent) {
		// percent is appended as a decimal number, so 42 shows "Uploading 42%".
		setText("Uploading " + percent + "%");
		repaint();
	}
}
