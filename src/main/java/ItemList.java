import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A list of values, one row each, drawn by its renderer (by default a label with the value's
 * text). UP and DOWN move the selection and tell the listener; FIRE runs the action handler.
 */
public class ItemList extends Item {
	private ListModel model;
	private Selectable renderer;
	private SelectionListener listener;
	// draws the rows when no renderer is set
	private RendererLabel label = new RendererLabel();
	// index of the first row shown, moved to keep the selection in sight
	private int first;

	public ItemList(Vector items) {
		this(new StringList(items));
	}

	public ItemList(ListModel model) {
		this.model = model;
		setFocusable(true);
		// the focus shows on the selected row, not on the list's background
		getStyle().setBgTransparency(getStyle().getBgTransparency(false), true);
	}

	public ListModel getModel() {
		return model;
	}

	public void setRenderer(Selectable renderer) {
		this.renderer = renderer;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		model.setSelectedIndex(index);
	}

	/**
	 * Returns the selected value, or null when no row is selected.
	 */
	public Object getSelectedItem() {
		int index = model.getSelectedIndex();
		// A negative index, or one left past the end after a removal, gives null instead of asking
		// the model.
		return index < 0 || index >= model.getSize() ? null : model.getItemAt(index);
	}

	/**
	 * Selects the row at index, as a key does: the listener is told.
	 */
	void select(int index) {
		// setSelectedIndex only changes the model; this path also notifies the listener and
		// repaints.
		model.setSelectedIndex(index);
		if (listener != null) {
			listener.selectionChanged(index);
		}
		repaint();
	}

	public boolean keyPressed(int gameAction) {
		int index = model.getSelectedIndex();
		if (gameAction == Canvas.UP && index > 0) {
			select(index - 1);
			return true;
		}
		// At either end the key falls through to super, so it can move the focus out of the list.
		if (gameAction == Canvas.DOWN && index < model.getSize() - 1) {
			select(index + 1);
			return true;
		}
		return super.keyPressed(gameAction);
	}

	/**
	 * Returns the item drawing the row at index; an index outside the list gives the empty
	 * component.
	 */
	Item row(int index, boolean selected) {
		if (index < 0 || index >= model.getSize()) {
			if (renderer != null) {
				return renderer.getEmptyComponent();
			}
			// The shared label is reused for every row, so its text is cleared here.
			label.setText(null);
			return label;
		}
		Object value = model.getItemAt(index);
		if (renderer != null) {
			return renderer.getRendererComponent(this, value, index, selected);
		}
		label.setText(value.toString());
		return label;
	}

	/**
	 * Paints row at (x, y) of this item, sized width x height and clipped to that, when visible.
	 */
	void paintRow(Painter p, Item row, int x, int y, int width, int height, boolean focus) {
		if (!row.isVisible()) {
			return;
		}
		row.setWidth(width);
		row.setHeight(height);
		row.setFocus(focus);
		// The clip is saved before translating and restored after translating back, so it is
		// restored in the coordinates it was read in. Swapping the last two steps would shift the
		// restored clip by (x, y).
		int clipX = p.getClipX();
		int clipY = p.getClipY();
		int clipWidth = p.getClipWidth();
		int clipHeight = p.getClipHeight();
		p.translate(x, y);
		p.clipRect(0, 0, width, height);
		row.paint(p);
		p.translate(-x, -y);
		p.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected void paintContent(Painter p) {
		ImageHolder style = getStyle();
		int x = style.getPadding(1);
		int y = style.getPadding(0);
		int width = getWidth() - x - style.getPadding(3);
		int height = getHeight() - y - style.getPadding(2);
		int size = model.getSize();
		// Every row is taken to be as tall as row 0. The floor of 1 keeps the division below from
		// dividing by zero.
		int rowHeight = Math.max(1, row(0, false).getPreferredHeight());
		if (size == 0) {
			paintRow(p, row(0, false), x, y, width, rowHeight, false);
			return;
		}
		int selected = model.getSelectedIndex();
		// Example: 5 rows shown, first 0, selected 7 gives first 3, so the selection is the bottom
		// row.
		int shown = Math.max(1, height / rowHeight);
		if (selected >= 0 && selected < first) {
			first = selected;
		} else if (selected >= first + shown) {
			first = selected - shown + 1;
		}
		// A row that starts inside the height is drawn even if it only partly fits; paintRow clips
		// it.
		for (int i = first; i < size && (i - first) * rowHeight < height; i++) {
			paintRow(p, row(i, i == selected), x, y + (i - first) * rowHeight, width, rowHeight,
					i == selected && hasFocus());
		}
	}

	/**
	 * Returns how many rows the preferred height holds.
	 */
	int preferredRows() {
		// An empty list still asks for one row, where the empty component is shown.
		return Math.max(1, model.getSize());
	}

	protected Dimension calcPreferredSize() {
		int width = 0;
		int height = 0;
		int size = model.getSize();
		// Runs at least once, so an empty list is measured by its empty component.
		for (int i = 0; i == 0 || i < size; i++) {
			Dimension rowSize = row(i, false).getPreferredSize();
			width = Math.max(width, rowSize.getWidth());
			height = Math.max(height, rowSize.getHeight());
		}
		ImageHolder style = getStyle();
		return new Dimension(width + style.getPadding(1) + style.getPadding(3),
				height * preferredRows() + style.getPadding(0) + style.getPadding(2));
	}
}
