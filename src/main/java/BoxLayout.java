public final class BoxLayout extends Model {
	// 2 stacks the components top to bottom, any other value places them side by side
	private int axis;

	public BoxLayout(int axis) {
		this.axis = axis;
	}

	public final void layoutContainer(Panel parent) {
		int width = parent.getLayoutWidth() - parent.getSideGap() - parent.getStyle().getPadding(3)
				- parent.getStyle().getPadding(1);

		int height = parent.getLayoutHeight() - parent.getBottomGap() - parent.getStyle().getPadding(2)
				- parent.getStyle().getPadding(0);

		int vSpace = parent.getStyle().getPadding(1);
		int hSpace = parent.getStyle().getPadding(0);

		for (int i = 0, count = parent.getComponentCount(); i < count; i++) {
			Item component = parent.getComponentAt(i);
			ImageHolder style = component.getStyle();
			if (axis == 2) {
				int itemWidth = component.getPreferredHeight();
				int x = hSpace + style.getMargin(0);
				if (x >= height) {
					itemWidth = 0;
				} else if (x + itemWidth > height) {
					itemWidth = height - x - style.getMargin(2);
				}
				component.setWidth(width - style.getMargin(1) - style.getMargin(3));
				component.setHeight(itemWidth);

				component.setX(vSpace + style.getMargin(1));
				component.setY(x);

				hSpace = x + (component.getHeight() + style.getMargin(2));
			} else {
				int itemHeight = component.getPreferredWidth();
				int y = vSpace + style.getMargin(1);

				if (y >= width) {
					itemHeight = 0;
				} else if (y + itemHeight > width) {
					itemHeight = width - y - style.getMargin(3);
				}

				component.setWidth(itemHeight);
				component.setHeight(height - style.getMargin(0) - style.getMargin(2));

				component.setX(y);
				component.setY(hSpace + style.getMargin(0));

				vSpace = y + (component.getWidth() + style.getMargin(3));
			}
		}
	}

	public final Dimension preferredLayoutSize(Panel parent) {
		int prefWidth = 0;
		int prefHeight = 0;
		for (int i = 0, count = parent.getComponentCount(); i < count; i++) {
			Item component = parent.getComponentAt(i);
			if (axis == 2) {
				prefHeight += (component.getPreferredHeight() + component.getStyle().getMargin(0)
						+ component.getStyle().getMargin(2));
				prefWidth = Math.max(prefWidth,
						component.getPreferredWidth() + component.getStyle().getMargin(1)
								+ component.getStyle().getMargin(3));
			} else {
				prefWidth += (component.getPreferredWidth() + component.getStyle().getMargin(1)
						+ component.getStyle().getMargin(3));
				prefHeight = Math.max(prefHeight,
						component.getPreferredHeight() + component.getStyle().getMargin(0)
								+ component.getStyle().getMargin(2));
			}
		}
		return new Dimension(prefWidth + parent.getStyle().getPadding(1)
				+ parent.getStyle().getPadding(3), prefHeight + parent.getStyle().getPadding(0)
				+ parent.getStyle().getPadding(2));
	}

}
