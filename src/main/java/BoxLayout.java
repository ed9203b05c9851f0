/**
 * Lays components one after another along one axis. Each component gets its preferred size along
 * that axis and is stretched across the other, less its margins. Padding and margin slot 0 is the
 * top, 1 the left, 2 the bottom and 3 the right. The preferred size sums sizes along the axis and
 * takes the largest across it, then adds the container padding.
 */
public final class BoxLayout extends Model {
	// 2 stacks the components top to bottom, any other value places them side by side
	private int axis;

	public BoxLayout(int axis) {
		this.axis = axis;
	}

	public final void layoutContainer(Panel parent) {
		// Inner width excludes the side gap and the left and right padding; inner height likewise
		// excludes the bottom gap and the top and bottom padding.
		int width = parent.getLayoutWidth() - parent.getSideGap() - parent.getStyle().getPadding(3)
				- parent.getStyle().getPadding(1);

		int height = parent.getLayoutHeight() - parent.getBottomGap() - parent.getStyle().getPadding(2)
				- parent.getStyle().getPadding(0);

		int left = parent.getStyle().getPadding(1);
		int top = parent.getStyle().getPadding(0);

		for (int i = 0, count = parent.getComponentCount(); i < count; i++) {
			Item component = parent.getComponentAt(i);
			ImageHolder style = component.getStyle();
			if (axis == 2) {
				int itemHeight = component.getPreferredHeight();
				int y = top + style.getMargin(0);
				// A component starting at or past the limit gets zero height, and one crossing it
				// is cut short. Example: limit 100, y 90, preferred 20, bottom margin 2 gives 100
				// - 90 - 2 = 8.
				if (y >= height) {
					itemHeight = 0;
				} else if (y + itemHeight > height) {
					itemHeight = height - y - style.getMargin(2);
				}
				component.setWidth(width - style.getMargin(1) - style.getMargin(3));
				component.setHeight(itemHeight);

				component.setX(left + style.getMargin(1));
				component.setY(y);

				// Advances by the height actually set, so a clipped component does not push later
				// ones further down.
				top = y + (component.getHeight() + style.getMargin(2));
			} else {
				int itemWidth = component.getPreferredWidth();
				int x = left + style.getMargin(1);

				if (x >= width) {
					// The horizontal case uses the same clipping rule as the vertical one, with
					// widths and the right margin.
					itemWidth = 0;
				} else if (x + itemWidth > width) {
					itemWidth = width - x - style.getMargin(3);
				}

				component.setWidth(itemWidth);
				component.setHeight(height - style.getMargin(0) - style.getMargin(2));

				component.setX(x);
				component.setY(top + style.getMargin(0));

				left = x + (component.getWidth() + style.getMargin(3));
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
