/**
 * Places components left to right in rows, starting a new row when the next preferred width no
 * longer fits. Each finished row is then shifted by the alignment, and each component is centred
 * vertically within its row height. The preferred size assumes a single unwrapped row: widths are
 * summed and the tallest height is used.
 */
public final class FlowLayout extends Model {
	// 3 aligns each row to the right, 4 centres it, anything else leaves it at the left
	private int alignment = 1;

	public FlowLayout() {
	}

	public FlowLayout(int alignment) {
		this.alignment = alignment;
	}

	public final void layoutContainer(Panel parent) {
		int x = parent.getStyle().getPadding(1);
		int width = parent.getLayoutWidth() - parent.getSideGap() - parent.getStyle().getPadding(3) - x;

		int y = parent.getStyle().getPadding(0);
		int rowHeight = 0;
		int rowStart = 0;
		int maxWidth = width - parent.getStyle().getPadding(1);
		int maxHeight = parent.getLayoutHeight() - y - parent.getStyle().getPadding(2);
		// The usable height never exceeds the container's current height.
		if (maxHeight > parent.getHeight()) {
			maxHeight = parent.getHeight();
		}
		int count = parent.getComponentCount();
		for (int j = 0; j < count; j++) {

			Item component = parent.getComponentAt(j);
			ImageHolder style = component.getStyle();
			int vMargin = style.getMargin(0) + style.getMargin(2);
			component.setWidth(Math.min(maxWidth - (style.getMargin(1) + style.getMargin(3)),
					component.getPreferredWidth()));
			component.setHeight(Math.min(component.getPreferredHeight(), maxHeight - vMargin));
			// The first component of a row is always placed even if it is too wide, so a row is
			// never empty.
			if ((x == parent.getStyle().getPadding(1))
					|| (x + component.getPreferredWidth() < width)) {
				component.setX(x + style.getMargin(1));
				component.setY(y + style.getMargin(0));
				x += component.getPreferredWidth() + style.getMargin(3);
				rowHeight = Math.max(rowHeight,
						component.getPreferredHeight() + style.getMargin(0) + style.getMargin(2));
			} else {
				// Closes the row of components rowStart to j - 1, passing the leftover width so
				// alignRow can shift them.
				alignRow(parent, parent.getStyle().getPadding(1), y,
						width - x, rowHeight, rowStart, j);
				x = parent.getStyle().getPadding(1);
				y += rowHeight;
				component.setX(x + style.getMargin(1));
				component.setY(y + style.getMargin(0));
				rowHeight = component.getPreferredHeight() + style.getMargin(0) + style.getMargin(2);
				x += component.getPreferredWidth() + style.getMargin(3);
				rowStart = j;
			}
		}
		// The last row is closed the same way. With no components, start and end are both 0 and
		// nothing moves.
		alignRow(parent, parent.getStyle().getPadding(1), y,
				width - x, rowHeight, rowStart, count);
	}

	private void alignRow(Panel parent, int x, int y, int extraWidth,
			int rowHeight, int start, int end) {
		switch (alignment) {
		case 3:
			// Right alignment shifts by the full leftover width and centring by half of it: a
			// leftover of 30 moves the row by 15.
			x += extraWidth;
			break;
		case 4:
			x += extraWidth / 2;
			break;
		}
		for (int i = start; i < end; i++) {
			Item component = parent.getComponentAt(i);
			// the row already stands at the left padding plus each margin: only the shift is added
			component.setX(component.getX() + x - parent.getStyle().getPadding(1));
			// Centres each component in its row: a row 40 high with a 20-high component gives 10
			// below the top margin.
			component.setY(y + component.getStyle().getMargin(0)
					+ (rowHeight - component.getPreferredHeight()) / 2);
		}
	}

	public final Dimension preferredLayoutSize(Panel parent) {
		int prefWidth = 0;
		int prefHeight = 0;
		for (int i = 0, count = parent.getComponentCount(); i < count; i++) {
			Item component = parent.getComponentAt(i);
			prefHeight = Math.max(prefHeight,
					component.getPreferredHeight() + component.getStyle().getMargin(0)
							+ component.getStyle().getMargin(2));
			prefWidth += component.getPreferredWidth() + component.getStyle().getMargin(3)
					+ component.getStyle().getMargin(1);
		}
		return new Dimension(prefWidth + parent.getStyle().getPadding(1)
				+ parent.getStyle().getPadding(3), prefHeight + parent.getStyle().getPadding(0)
				+ parent.getStyle().getPadding(2));
	}

}
