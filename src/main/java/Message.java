/**
 * Lays components out in a grid of equally sized cells.
 */
public final class Message extends Model {
	/**
	 * Acts as a minimum: when there are more components than rows times columns, enough rows are
	 * added to hold them all.
	 */
	private int rows;
	private int columns;

	public Message(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	public final void layoutContainer(Panel parent) {
		int width = parent.getLayoutWidth() - parent.getSideGap() - parent.getStyle().getPadding(3)
				- parent.getStyle().getPadding(1);

		int height = parent.getLayoutHeight() - parent.getBottomGap() - parent.getStyle().getPadding(2)
				- parent.getStyle().getPadding(0);

		int left = parent.getStyle().getPadding(1);
		int top = parent.getStyle().getPadding(0);

		int count = parent.getComponentCount();
		// columns must be nonzero since it divides here, and rows must be nonzero when it divides
		// below.
		int cellWidth = width / columns;
		int cellHeight;
		if (count > rows * columns) {
			// Example: 7 components, 2 columns, 3 rows. Since 7 > 6, the row count becomes 7 / 2 +
			// 1 = 4, so each cell is a quarter of the height.
			cellHeight = height / (count / columns + (count % columns == 0 ? 0 : 1));
		} else {
			cellHeight = height / rows;
		}
		int row = 0;
		for (int i = 0; i < count; i++) {
			Item component = parent.getComponentAt(i);
			ImageHolder style = component.getStyle();

			int leftMargin = style.getMargin(1);
			int topMargin = style.getMargin(0);
			int itemWidth = cellWidth - leftMargin - style.getMargin(3);
			int itemHeight = cellHeight - topMargin - style.getMargin(2);
			component.setWidth(itemWidth);
			component.setHeight(itemHeight);

			// The column comes from i % columns. The row counter rises after each full row: with 3
			// columns, i = 4 sits at column 1, row 1.
			component.setX(left + (i % columns) * cellWidth + leftMargin);
			component.setY(top + row * cellHeight + topMargin);
			if ((i + 1) % columns == 0) {
				row++;
			}
		}
	}

	/**
	 * The preferred size is the largest component plus margins, repeated once per column and once
	 * per row.
	 */
	public final Dimension preferredLayoutSize(Panel parent) {
		int prefWidth = 0;
		int prefHeight = 0;

		int count = parent.getComponentCount();
		for (int i = 0; i < count; i++) {
			Item component = parent.getComponentAt(i);
			prefWidth = Math.max(prefWidth,
					component.getPreferredWidth() + component.getStyle().getMargin(1)
							+ component.getStyle().getMargin(3));

			prefHeight = Math.max(prefHeight,
					component.getPreferredHeight() + component.getStyle().getMargin(0)
							+ component.getStyle().getMargin(2));
		}
		if (columns > 1) {
			prefWidth *= columns;
		}
		if (rows > 1) {
			// Uses the same row growth as layoutContainer, so 7 components in 2 columns count as 4
			// rows.
			if (count > rows * columns) {
				prefHeight *= (count / columns + (count % columns == 0 ? 0 : 1));
			} else {
				prefHeight *= rows;
			}
		}
		return new Dimension(prefWidth + parent.getStyle().getPadding(1)
				+ parent.getStyle().getPadding(3), prefHeight + parent.getStyle().getPadding(0)
				+ parent.getStyle().getPadding(2));
	}

}
