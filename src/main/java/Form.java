import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A screen: a title bar, a scrollable body of items and the soft key bar for its commands. With
 * more than two commands the left soft key opens the command menu.
 */
public class Form extends Panel {
	private final String title;
	private final Vector commands = new Vector();
	private Item focused;
	private int focusIndex;
	private boolean menuOpen;
	private int menuIndex;

	public Form(String title) {
		this.title = title;
		// Forms scroll by default; setScrollable can turn this off.
		setScrollable(true);
	}

	public final String getTitle() {
		return title;
	}

	public final void addCommand(MenuItem command) {
		commands.addElement(command);
	}

	public final Form getForm() {
		return this;
	}

	/** The height of the title bar and of the soft key bar. */
	static int barHeight() {
		// Both bars share this height: a 16-pixel font gives 20.
		return Font.getDefaultFont().getHeight() + 4;
	}

	/** Sets the bounds of the body on a screen of the given size. */
	void place(int screenWidth, int screenHeight) {
		setX(0);
		setY(barHeight());
		setWidth(screenWidth);
		// The body sits between the two bars: a 320-pixel screen with 20-pixel bars leaves 280.
		setHeight(screenHeight - 2 * barHeight());
	}

	public final void show() {
		Display.getInstance().setCurrent(this);
	}

	/** Lays the items out again and repaints; the focus stays where it was. */
	public void refresh() {
		prepare();
		repaint();
	}

	/** Lays the items out and keeps the focus on a focusable item of this form. */
	final void prepare() {
		synchronized (DecoderHub.getMonitor()) {
			layoutItems();
			// The old focus is kept only while it is still on this form and still focusable.
			if (focused == null || focused.getForm() != this || !focused.isFocusable()) {
				Vector items = focusableItems();
				focused = null;
				if (!items.isEmpty()) {
					// Falls back to the item at the old focus index, clamped to the last item, so
					// removing items keeps the focus nearby.
					setFocused((Item) items.elementAt(Math.min(focusIndex, items.size() - 1)));
				}
			} else {
				// Set again so the parent panels scroll it back into view after the layout.
				setFocused(focused);
			}
		}
	}

	public final Item getFocused() {
		return focused;
	}

	public final void setFocused(Item item) {
		if (focused != null) {
			focused.setFocus(false);
		}
		focused = item;
		// item must not be null.
		item.setFocus(true);
		// 0 when the item is not among the focusable items.
		focusIndex = Math.max(0, focusableItems().indexOf(item));
		// Every enclosing panel scrolls, so nested scrolling panels all show the item.
		for (Panel panel = item.getParent(); panel != null; panel = panel.getParent()) {
			panel.scrollTo(item);
		}
		repaint();
	}

	private Vector focusableItems() {
		Vector items = new Vector();
		collectFocusable(items);
		return items;
	}

	/** Gives the key to the open menu or the focused item, else moves the focus. */
	public boolean keyPressed(int gameAction) {
		if (menuOpen) {
			if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// Adding size - 1 steps back without going negative: with 4 commands, UP from 0
				// gives 3.
				menuIndex = (menuIndex + (gameAction == Canvas.UP ? commands.size() - 1 : 1)) % commands.size();
			} else if (gameAction == Canvas.FIRE) {
				// FIRE acts as the left soft key: it closes the menu and runs the chosen command.
				softKey(true);
			}
			repaint();
			return true;
		}
		// The focused item gets the key first; only keys it leaves unused move the focus.
		if (focused != null && focused.keyPressed(gameAction)) {
			repaint();
			return true;
		}
		Vector items = focusableItems();
		// An unused FIRE goes back to the caller, as does any key when nothing is focusable.
		if (items.isEmpty() || gameAction == Canvas.FIRE) {
			return false;
		}
		int step = gameAction == Canvas.UP || gameAction == Canvas.LEFT ? items.size() - 1 : 1;
		// With no focus, indexOf gives -1, so DOWN lands on the first item.
		setFocused((Item) items.elementAt((items.indexOf(focused) + step) % items.size()));
		return true;
	}

	/** The left (true) or right soft key. */
	final void softKey(boolean left) {
		int count = commands.size();
		if (menuOpen) {
			// The menu closes before the command runs; the right key only closes it.
			showMenu(false);
			if (left) {
				runCommand((MenuItem) commands.elementAt(menuIndex));
			}
		} else if (left && count > 2) {
			// With more than two commands, the left key opens the menu and the right key runs
			// command 0.
			menuIndex = 0;
			showMenu(true);
		} else if (count > 0 && (left || count > 1)) {
			// Without a menu, left runs command 0 and right runs command 1 when there is one.
			runCommand((MenuItem) commands.elementAt(left || count > 2 ? 0 : 1));
		}
	}

	private void runCommand(MenuItem command) {
		// The command runs as a task on its own thread, with this form as both source and
		// activity.
		DecoderHub.fire(command, this, this);
	}

	/** Opens or closes the command menu with the stored menu transitions. */
	private void showMenu(boolean open) {
		// Index 0 opens the menu and 1 closes it; a null entry switches without a transition.
		Page page = SettingsForm.createMenuTransitions()[open ? 0 : 1];
		Display display = Display.getInstance();
		// The before and after pictures bracket the change of menuOpen.
		Image before = page == null ? null : display.snapshot();
		menuOpen = open;
		if (page == null) {
			repaint();
		} else {
			display.runTransition(page, before, display.snapshot());
		}
	}

	/** Draws the title bar, the body, the soft key bar and the open menu. */
	void paintScreen(Painter painter) {
		int bar = barHeight();
		int screenWidth = Display.getInstance().getDisplayWidth();
		int screenHeight = Display.getInstance().getDisplayHeight();
		ImageHolder style = getStyle();
		int barColor = ThemeManager.getInstance().getColor("titleBgColor", 0x202040);
		int textColor = ThemeManager.getInstance().getColor("titleColor", 0xffffff);
		painter.setFont(style.getFont());
		painter.setColor(style.getBgColor(false));
		painter.fillRect(getX(), getY(), getWidth(), getHeight());
		painter.setColor(barColor);
		painter.fillRect(getX(), getY() - bar, getWidth(), bar);
		painter.fillRect(0, screenHeight - bar, screenWidth, bar);
		painter.setColor(textColor);
		painter.drawString(title, getX() + 2, getY() - bar + 2);
		int count = commands.size();
		// The labels match softKey: Menu and command 0 with a menu, else commands 0 and 1.
		String left = menuOpen ? "Select" : count > 2 ? "Menu" : count > 0 ? command(0) : null;
		String right = menuOpen ? "Cancel" : count > 2 ? command(0) : count == 2 ? command(1) : null;
		if (left != null) {
			painter.drawString(left, 2, screenHeight - bar + 2);
		}
		if (right != null) {
			painter.drawString(right, screenWidth - 2 - style.getFont().stringWidth(right), screenHeight - bar + 2);
		}
		// Items paint in body coordinates, clipped to the body.
		painter.translate(getX(), getY());
		painter.clipRect(0, 0, getWidth(), getHeight());
		paint(painter);
		painter.translate(-getX(), -getY());
		// The clip is widened again so the menu can draw outside the body's bounds.
		painter.setClip(0, 0, screenWidth, screenHeight);
		if (menuOpen) {
			paintMenu(painter, screenHeight - bar, bar);
		}
	}

	private String command(int index) {
		return ((MenuItem) commands.elementAt(index)).getCommandName();
	}

	private void paintMenu(Painter painter, int bottom, int rowHeight) {
		Font font = getStyle().getFont();
		int width = 0;
		for (int i = 0; i < commands.size(); i++) {
			width = Math.max(width, font.stringWidth(command(i)));
		}
		// Leaves room for an icon column one row wide plus 8 pixels of margin.
		width += rowHeight + 8;
		// The menu grows upward from the soft key bar, one row per command.
		int top = bottom - commands.size() * rowHeight - 2;
		painter.setColor(getStyle().getBgColor(false));
		painter.fillRect(0, top, width, bottom - top);
		for (int i = 0; i < commands.size(); i++) {
			int y = top + 1 + i * rowHeight;
			if (i == menuIndex) {
				painter.setColor(getStyle().getBgColor(true));
				painter.fillRect(1, y, width - 2, rowHeight);
			}
			Bitmap icon = ((MenuItem) commands.elementAt(i)).getIcon();
			if (icon != null) {
				icon.draw(painter, 3, y + (rowHeight - icon.getHeight()) / 2);
			}
			painter.setColor(getStyle().getFgColor(i == menuIndex));
			// The text starts after the icon column.
			painter.drawString(command(i), rowHeight + 4, y + 2);
		}
		painter.setColor(getStyle().getFgColor(false));
		painter.drawRect(0, top, width - 1, bottom - top - 1);
	}
}
