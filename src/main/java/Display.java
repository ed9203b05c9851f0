import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * The toolkit's screen: a full-screen Canvas that paints the current form, plays transitions, passes
 * keys on and ticks animated items. Text is edited in MIDP's own TextBox.
 */
public final class Display extends Canvas implements Runnable, CommandListener {
	/**
	 * Soft key codes this Canvas treats as left and right; other keys go through getGameAction.
	 */
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;
	private static Display instance;
	private final MIDlet midlet;
	private final Command okCommand = new Command("OK", Command.OK, 1);
	private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	private Form current;
	private Page transition;
	private Image transitionFrom;
	private Image transitionTo;
	private long transitionStart;
	private TextInput editing;

	private Display(MIDlet midlet) {
		this.midlet = midlet;
		// Full screen, so the toolkit draws its own bars and receives the soft keys.
		setFullScreenMode(true);
	}

	/** Shows the toolkit's Canvas for the MIDlet and starts the animation ticker. */
	public static void init(MIDlet midlet) {
		instance = new Display(midlet);
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(instance);
		new Thread(instance).start();
	}

	public static Display getInstance() {
		return instance;
	}

	public final Form getCurrent() {
		return current;
	}

	public final void setCurrent(Form form) {
		setCurrent(form, null);
	}

	/** Makes the form current, moving to it with the transition unless that is null. */
	public final void setCurrent(Form form, Page transition) {
		// The old picture is taken before current changes, and the new one after place and
		// prepare.
		Image before = transition == null ? null : snapshot();
		if (form != null) {
			// Laid out before it becomes current, so paint never meets a form that is not placed.
			form.place(getDisplayWidth(), getDisplayHeight());
			form.prepare();
		}
		current = form;
		if (transition == null) {
			repaint();
		} else {
			runTransition(transition, before, snapshot());
		}
	}

	public final int getDisplayWidth() {
		return getWidth();
	}

	public final int getDisplayHeight() {
		return getHeight();
	}

	/** Plays a transition from one picture of the screen to another; keys wait until it ends. */
	public final void runTransition(Page page, Image from, Image to) {
		// Set under the monitor, so paint sees all four fields change together.
		synchronized (DecoderHub.getMonitor()) {
			transitionFrom = from;
			transitionTo = to;
			transitionStart = System.currentTimeMillis();
			transition = page;
		}
		repaint();
	}

	/** The current screen drawn into an image. */
	public final Image snapshot() {
		Image image = Image.createImage(getDisplayWidth(), getDisplayHeight());
		if (current != null) {
			synchronized (DecoderHub.getMonitor()) {
				current.paintScreen(new Painter(image.getGraphics()));
			}
		}
		return image;
	}

	protected final void paint(Graphics graphics) {
		Painter painter = new Painter(graphics);
		synchronized (DecoderHub.getMonitor()) {
			if (transition != null) {
				// Progress is in thousandths of the duration: 150 ms into 600 ms gives 250; max(1,
				// …) keeps a zero duration from dividing by zero.
				long progress = (System.currentTimeMillis() - transitionStart) * 1000 / Math.max(1, transition.getDuration());
				if (progress < 1000) {
					transition.paint(painter, transitionFrom, transitionTo, (int) progress);
					return;
				}
				// Once the transition is done the snapshots are dropped and the form paints as
				// usual.
				transition = null;
				transitionFrom = null;
				transitionTo = null;
			}
			if (current != null) {
				current.paintScreen(painter);
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		Form form = current;
		// Keys pressed during a transition are dropped, not queued.
		if (form == null || transition != null) {
			return;
		}
		// Held so that key handling never runs while a paint or snapshot does.
		synchronized (DecoderHub.getMonitor()) {
			if (keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY) {
				form.softKey(keyCode == LEFT_SOFT_KEY);
			} else {
				// Forms and items see game actions, not raw key codes.
				form.keyPressed(getGameAction(keyCode));
			}
		}
		repaint();
	}

	protected final void keyRepeated(int keyCode) {
		// A held key acts as repeated presses.
		keyPressed(keyCode);
	}

	/** Ticks about every 100 ms (faster during a transition), repainting when something moved. */
	public final void run() {
		while (true) {
			try {
				// transition is read without the lock; a change takes effect on the next tick.
				Thread.sleep(transition != null ? 30 : 100);
			} catch (InterruptedException e) {
				return;
			}
			Form form = current;
			// animate is asked only when no transition runs.
			if (transition != null || form != null && form.animate()) {
				repaint();
			}
		}
	}

	/** Edits the input's text in MIDP's TextBox; OK writes it back. */
	public final void editText(TextInput input) {
		editing = input;
		// Holds at most 256 characters; the constraint comes from the input.
		TextBox box = new TextBox(current == null ? "" : current.getTitle(), input.getText(), 256,
				input.getConstraint());
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(this);
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(box);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// Cancel keeps the old text; either way the toolkit's Canvas becomes current again.
			editing.setText(((TextBox) displayable).getString());
		}
		editing = null;
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(this);
	}
}
