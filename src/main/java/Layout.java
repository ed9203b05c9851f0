/**
 * Border layout: "North" across the top, "West" at the left below it and "Center" taking the rest.
 */
public final class Layout extends Model {
	/**
	 * Each region holds at most one item; a later add under the same position replaces the
	 * reference here.
	 */
	private Item north;
	private Item west;
	private Item center;

	/**
	 * Positions are matched with equals, so null or any other string throws. Panel.add has already
	 * put the item in the panel's list before calling this.
	 */
	public final void addLayoutComponent(Object constraints, Item component, Panel parent) {
		if ("North".equals(constraints)) {
			north = component;
		} else if ("West".equals(constraints)) {
			west = component;
		} else if ("Center".equals(constraints)) {
			center = component;
		} else {
			throw new IllegalArgumentException("Unknown position: " + constraints);
		}
	}

	public final void removeLayoutComponent(Item component) {
		// Matched by identity; an item not held here changes nothing.
		if (component == north) {
			north = null;
		} else if (component == west) {
			west = null;
		} else if (component == center) {
			center = null;
		}
	}

	/**
	 * Regions are cut in order from the padded area, less the scrollbar and bottom gaps: north
	 * first, then west from what lies below it, then center. With padding 2 on a 100-wide panel, a
	 * north item of outer height 20 spans x 2..98 and moves top from 2 to 22.
	 */
	public final void layoutContainer(Panel parent) {
		ImageHolder style = parent.getStyle();
		int left = style.getPadding(1);
		int top = style.getPadding(0);
		int right = parent.getLayoutWidth() - parent.getSideGap() - style.getPadding(3);
		int bottom = parent.getLayoutHeight() - parent.getBottomGap() - style.getPadding(2);
		if (north != null) {
			int height = Math.min(outerHeight(north), bottom - top);
			place(north, left, top, right - left, height);
			top += height;
		}
		if (west != null) {
			int width = Math.min(outerWidth(west), right - left);
			place(west, left, top, width, bottom - top);
			left += width;
		}
		if (center != null) {
			place(center, left, top, right - left, bottom - top);
		}
	}

	private static void place(Item component, int x, int y, int width, int height) {
		ImageHolder style = component.getStyle();
		component.setX(x + style.getMargin(1));
		component.setY(y + style.getMargin(0));
		// Margins shrink the slot; a slot smaller than its margins gives size 0, not a negative
		// one.
		component.setWidth(Math.max(0, width - style.getMargin(1) - style.getMargin(3)));
		component.setHeight(Math.max(0, height - style.getMargin(0) - style.getMargin(2)));
	}

	private static int outerWidth(Item component) {
		return component == null ? 0 : component.getPreferredWidth() + component.getStyle().getMargin(1)
				+ component.getStyle().getMargin(3);
	}

	private static int outerHeight(Item component) {
		return component == null ? 0 : component.getPreferredHeight() + component.getStyle().getMargin(0)
				+ component.getStyle().getMargin(2);
	}

	public final Dimension preferredLayoutSize(Panel parent) {
		ImageHolder style = parent.getStyle();
		// West and center sit side by side under north. Outer widths 50, 20 and 40 give 60, and
		// outer heights 10, 30 and 25 give 10 + 30 = 40.
		int width = Math.max(outerWidth(north), outerWidth(west) + outerWidth(center));
		int height = outerHeight(north) + Math.max(outerHeight(west), outerHeight(center));
		return new Dimension(width + style.getPadding(1) + style.getPadding(3), height + style.getPadding(0)
				+ style.getPadding(2));
	}
}
