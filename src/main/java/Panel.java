import java.util.Vector;

/**
 * An item holding other items, placed by its layout model; a scrollable panel scrolls vertically to
 * keep the focused item in view.
 */
public class Panel extends Item {
	private static final int SCROLLBAR_WIDTH = 4;
	private final Vector items = new Vector();
	private Model layout;
	private boolean scrollable;
	private int scrollY;

	public Panel() {
		this(new FlowLayout());
	}

	public Panel(Model layout) {
		this.layout = layout;
	}

	public final void setLayout(Model layout) {
		this.layout = layout;
	}

	public final void add(Item item) {
		items.addElement(item);
		item.setParent(this);
	}

	public final void add(Object constraint, Item item) {
		add(item);
		// The item joins the items before the layout sees the constraint.
		layout.addLayoutComponent(constraint, item, this);
	}

	public final Item getComponentAt(int index) {
		return (Item) items.elementAt(index);
	}

	public final int getComponentCount() {
		return items.size();
	}

	public final int getComponentIndex(Item item) {
		return items.indexOf(item);
	}

	public final void removeComponent(Item item) {
		items.removeElement(item);
		layout.removeLayoutComponent(item);
		item.setParent(null);
	}

	public final void clearItems() {
		// Goes through removeComponent so that the layout and each item's parent are cleared too.
		while (!items.isEmpty()) {
			removeComponent(getComponentAt(0));
		}
		// An emptied panel starts again at the top.
		scrollY = 0;
	}

	/** Lays the items out again and repaints. */
	public final void revalidate() {
		layoutItems();
		repaint();
	}

	/** Runs the layout model, then lays out the nested panels. */
	public final void layoutItems() {
		layout.layoutContainer(this);
		// Nested panels are laid out after this one, because this layout sets their sizes first.
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof Panel) {
				((Panel) items.elementAt(i)).layoutItems();
			}
		}
	}

	protected Dimension calcPreferredSize() {
		return layout.preferredLayoutSize(this);
	}

	public final int getLayoutWidth() {
		return getWidth();
	}

	/** A scrollable panel lays out over its whole preferred height. */
	public final int getLayoutHeight() {
		// A scrollable panel places items past its visible height, and scrollY then moves them
		// into view.
		return scrollable ? Math.max(getHeight(), getPreferredHeight()) : getHeight();
	}

	/** The width the scrollbar takes when the items don't fit. */
	public final int getSideGap() {
		// The bar takes its width only when the items are taller than the panel.
		return scrollable && getPreferredHeight() > getHeight() ? SCROLLBAR_WIDTH : 0;
	}

	/** The height kept free below the items; nothing scrolls sideways, so there is no bar there. */
	public int getBottomGap() {
		return 0;
	}

	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
		scrollY = 0;
	}

	final int getScrollY() {
		return scrollY;
	}

	/** Scrolls so that the given descendant is in view. */
	final void scrollTo(Item item) {
		if (!scrollable) {
			return;
		}
		// top is the item's position within the unscrolled content.
		int top = item.getAbsoluteY() - getAbsoluteY() + scrollY;
		if (top < scrollY) {
			scrollY = top;
		} else if (top + item.getHeight() > scrollY + getHeight()) {
			// Example: panel 100 high, item at 150 and 30 high gives scrollY 80, with the item's
			// bottom at the panel's bottom. The min keeps the top of an item taller than the panel
			// in view.
			scrollY = Math.min(top, top + item.getHeight() - getHeight());
		}
	}

	protected void paintContent(Painter painter) {
		int clipX = painter.getClipX();
		int clipY = painter.getClipY();
		int clipW = painter.getClipWidth();
		int clipH = painter.getClipHeight();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			// Hidden and zero-sized items are skipped.
			if (item.isVisible() && item.getWidth() > 0 && item.getHeight() > 0) {
				// The clip is set in panel coordinates before translating and restored only after
				// translating back.
				painter.clipRect(item.getX(), item.getY() - scrollY, item.getWidth(), item.getHeight());
				painter.translate(item.getX(), item.getY() - scrollY);
				item.paint(painter);
				painter.translate(-item.getX(), scrollY - item.getY());
				painter.setClip(clipX, clipY, clipW, clipH);
			}
		}
		if (getSideGap() > 0) {
			int total = getLayoutHeight();
			painter.setColor(getStyle().getBgColor(true));
			// The thumb's position and height follow the visible share. With a total of 300,
			// height 100 and scrollY 100, it is at 33 and 33 high, with a floor of 4.
			painter.fillRect(getWidth() - SCROLLBAR_WIDTH, scrollY * getHeight() / total, SCROLLBAR_WIDTH,
					Math.max(4, getHeight() * getHeight() / total));
		}
	}

	public boolean animate() {
		boolean changed = false;
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			// changed comes last, so every visible item animates even after an earlier one has
			// reported a change.
			changed = item.isVisible() && item.animate() || changed;
		}
		return changed;
	}

	/** Adds the focusable items of this panel and its nested panels, in order. */
	final void collectFocusable(Vector into) {
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			// A nested panel is not added itself; its focusable items are added in its place.
			if (item instanceof Panel) {
				((Panel) item).collectFocusable(into);
			} else if (item.isFocusable()) {
				into.addElement(item);
			}
		}
	}
}
