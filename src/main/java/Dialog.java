import javax.microedition.lcdui.Font;

/**
 * A form shown in a box over the previous form. A modal dialog keeps its caller waiting until one of
 * its commands is chosen.
 */
public class Dialog extends Form {
	private static Dialog showing;
	private Form previous;
	private Object position;
	private StopWaiter waiter;
	private MenuItem answer;

	public Dialog(String title) {
		super(title);
	}

	/**
	 * Shows text with an ok command and, unless cancel is null or empty, a cancel command; true when
	 * ok was chosen.
	 */
	public static boolean show(String title, String text, String ok, String cancel) {
		Dialog dialog = new Dialog(title);
		dialog.setLayout(new BoxLayout(2));
		Font font = dialog.getStyle().getFont();
		int width = Display.getInstance().getDisplayWidth() - 24;
		StringBuffer line = new StringBuffer();
		int start = 0;
		// words are wrapped into lines that fit the box
		while (start < text.length()) {
			// The search starts at start + 1, so each word keeps its leading space and the loop
			// always advances: "ab cd" gives "ab" then " cd".
			int end = text.indexOf(' ', start + 1);
			String word = text.substring(start, end < 0 ? text.length() : end);
			// A word wider than the box still goes on a line of its own and is never split.
			if (line.length() > 0 && font.stringWidth(line.toString() + word) > width) {
				// trim drops the leading space the line took from its first word.
				dialog.add(new ItemView(line.toString().trim()));
				line.setLength(0);
			}
			line.append(word);
			start = end < 0 ? text.length() : end;
		}
		// The last line is always added; empty text gives one empty line.
		dialog.add(new ItemView(line.toString().trim()));
		MenuItem okCommand = new MenuItem(ok, null);
		dialog.addCommand(okCommand);
		if (cancel != null && cancel.length() > 0) {
			dialog.addCommand(new MenuItem(cancel, null));
		}
		// Modal, so this blocks until a command closes the dialog; any command other than ok,
		// cancel included, gives false.
		return dialog.showPacked("Center", true) == okCommand;
	}

	/**
	 * Shows the dialog sized to its content, at the top or (for "Center") in the middle; a modal one
	 * returns the chosen command once the dialog is closed, else null at once.
	 */
	public final MenuItem showPacked(Object position, boolean modal) {
		this.position = position;
		// Read before show, so dispose returns to the form this dialog covers.
		previous = Display.getInstance().getCurrent();
		answer = null;
		waiter = modal ? new StopWaiter(DecoderHub.getInstance()) : null;
		showing = this;
		show();
		if (waiter != null) {
			waiter.run();
		}
		return answer;
	}

	public static Dialog getShowing() {
		return showing;
	}

	/** Closes the dialog with the given command as its answer. */
	final void answer(MenuItem command) {
		// Set before dispose, so the released caller reads it.
		answer = command;
		dispose();
	}

	/** Closes the dialog and goes back to the previous form, releasing a waiting caller. */
	public final void dispose() {
		if (showing == this) {
			showing = null;
		}
		// previous is restored only while this dialog is still on screen; another current form
		// stays.
		if (Display.getInstance().getCurrent() == this) {
			Display.getInstance().setCurrent(previous);
		}
		if (waiter != null) {
			// Releases a waiting caller even when the dialog was no longer on screen.
			waiter.setStopped(true);
		}
	}

	void place(int screenWidth, int screenHeight) {
		int bar = barHeight();
		setWidth(screenWidth - 16);
		// Fits the content, but leaves room for the title bar, the soft key bar, one bar of gap
		// and 8 pixels.
		setHeight(Math.min(getPreferredHeight(), screenHeight - 3 * bar - 8));
		setX(8);
		// Centres title bar and body together: H = 320, h = 100 and bar = 20 give y = 120, so the
		// box spans 100 to 220.
		setY("Center".equals(position) ? (screenHeight - getHeight() + bar) / 2 : 2 * bar);
	}

	void paintScreen(Painter painter) {
		if (previous != null) {
			// The covered form is painted first, so it shows around the box.
			previous.paintScreen(painter);
		}
		super.paintScreen(painter);
		painter.setColor(getStyle().getFgColor(false));
		// The border encloses both the body and its title bar.
		painter.drawRect(getX() - 1, getY() - barHeight() - 1, getWidth() + 1, getHeight() + barHeight() + 1);
	}
}
