/**
 * Lays components out in a grid of equally sized cells.
 */
public final class Message extends Model {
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

		int vSpace = parent.getStyle().getPadding(1);
		int hSpace = parent.getStyle().getPadding(0);

		int count = parent.getComponentCount();
		int currentWidth = width / columns;
		int currentHeight;
		if (count > rows * columns) {
			currentHeight = height / (count / columns + (count % columns == 0 ? 0 : 1));
		} else {
			currentHeight = height / rows;
		}
		int x = 0;
		for (int i = 0; i < count; i++) {
			Item component = parent.getComponentAt(i);
			ImageHolder style = component.getStyle();

			int vMargin = style.getMargin(1);
			int hMargin = style.getMargin(0);
			int paddingWidth = currentWidth - vMargin - style.getMargin(3);
			int paddingHeight = currentHeight - hMargin - style.getMargin(2);
			component.setWidth(paddingWidth);
			component.setHeight(paddingHeight);

			component.setX(vSpace + (i % columns) * currentWidth + vMargin);
			component.setY(hSpace + x * currentHeight + hMargin);
			if ((i + 1) % columns == 0) {
				x++;
			}
		}
	}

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
