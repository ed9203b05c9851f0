import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * The base of every widget: bounds in its parent, preferred size, style, focus, properties and an
 * action handler.
 */
public abstract class Item {
	private int x;
	private int y;
	private int width;
	private int height;
	private Dimension preferredSize;
	private final ImageHolder style = new ImageHolder();
	private Panel parent;
	private boolean focus;
	private boolean focusable;
	private boolean visible = true;
	private boolean enabled = true;
	private Hashtable properties;
	private ActionHandler actionHandler;

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	/** The y of this item on the screen, after the scrolling of its parents. */
	public final int getAbsoluteY() {
		// Each parent's scroll offset is subtracted on the way up.
		return parent == null ? y : parent.getAbsoluteY() + y - parent.getScrollY();
	}

	public final int getPreferredWidth() {
		return getPreferredSize().getWidth();
	}

	public final int getPreferredHeight() {
		return getPreferredSize().getHeight();
	}

	public final Dimension getPreferredSize() {
		// When no size is set, the size is measured again on every call.
		return preferredSize != null ? preferredSize : calcPreferredSize();
	}

	public final void setPreferredSize(Dimension size) {
		preferredSize = size;
	}

	public final void setPreferredWidth(int width) {
		// The height is fixed along with the width, so calcPreferredSize is no longer used
		// afterwards.
		preferredSize = new Dimension(width, getPreferredHeight());
	}

	/**
	 * Narrows the preferred width to the width a layout can give this item.
	 */
	public final void setAvailableWidth(int width) {
		// This only ever narrows the width, never widens it.
		if (getPreferredWidth() > width) {
			setPreferredWidth(width);
		}
	}

	/** The size this item needs when none was set; subclasses measure their content. */
	protected Dimension calcPreferredSize() {
		// Left plus right padding, and top plus bottom: 4 by 4 with the default paddings.
		return new Dimension(style.getPadding(1) + style.getPadding(3), style.getPadding(0) + style.getPadding(2));
	}

	public final ImageHolder getStyle() {
		return style;
	}

	public final void setFocus(boolean focus) {
		this.focus = focus;
	}

	public final boolean hasFocus() {
		return focus;
	}

	/** Moves the focus of the form showing this item here. */
	public final void requestFocus() {
		Form form = getForm();
		if (form != null) {
			form.setFocused(this);
		}
	}

	public final void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isFocusable() {
		return focusable && visible && enabled;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final Object getProperty(String key) {
		return properties == null ? null : properties.get(key);
	}

	public final void putProperty(String key, Object value) {
		if (properties == null) {
			properties = new Hashtable();
		}
		properties.put(key, value);
	}

	/** Sets the handler run when the item is activated; an item with a handler takes the focus. */
	public final void setActionHandler(ActionHandler handler) {
		actionHandler = handler;
		// The item becomes focusable even when handler is null.
		focusable = true;
	}

	/** Runs the handler as a task of the form showing this item. */
	protected void fireAction() {
		if (actionHandler != null) {
			// getForm is null for an item not yet placed on a form.
			DecoderHub.fire(actionHandler, this, getForm());
		}
	}

	final void setParent(Panel parent) {
		this.parent = parent;
	}

	public final Panel getParent() {
		return parent;
	}

	public Form getForm() {
		return parent == null ? null : parent.getForm();
	}

	public final void repaint() {
		if (Display.getInstance() != null) {
			// The whole display is repainted, not just this item.
			Display.getInstance().repaint();
		}
	}

	/** Draws the background of the current state, then the content, at (0, 0) of this item. */
	public final void paint(Painter painter) {
		int alpha = style.getBgTransparency(focus);
		// Alpha 0 skips the fill, which is the default for the normal state.
		if (alpha > 0) {
			painter.setColor(style.getBgColor(focus));
			painter.fillRect(0, 0, width, height, alpha);
		}
		paintContent(painter);
	}

	/** Draws what the item shows. */
	protected abstract void paintContent(Painter painter);

	/** Takes a game action; FIRE runs the action handler. True when the key was used. */
	public boolean keyPressed(int gameAction) {
		// A disabled item returns false, so the key goes unused.
		if (gameAction == Canvas.FIRE && actionHandler != null && enabled) {
			fireAction();
			return true;
		}
		return false;
	}

	/** Advances animated content; true when it changed and needs a repaint. */
	public boolean animate() {
		return false;
	}
}
