import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The layout models as panels run them: a 100x100 panel with the default style (padding 2, margin
 * 1 on every side), items of a set preferred size.
 */
public class LayoutTest {

	/**
	 * Items are added before the panel gets its 100x100 size.
	 */
	private static Panel panel(Model layout, int count, int width, int height) {
		Panel panel = new Panel(layout);
		for (int i = 0; i < count; i++) {
			panel.add(item(width, height));
		}
		panel.setWidth(100);
		panel.setHeight(100);
		return panel;
	}

	private static Item item(int width, int height) {
		Item item = new ItemView("");
		item.setPreferredSize(new Dimension(width, height));
		return item;
	}

	private static void assertBounds(Item item, int x, int y, int width, int height) {
		assertEquals("x", x, item.getX());
		assertEquals("y", y, item.getY());
		assertEquals("width", width, item.getWidth());
		assertEquals("height", height, item.getHeight());
	}

	@Test
	public void boxLayoutStacksOrLinesUpAndCutsTheLastItemToThePanel() {
		Panel column = panel(new BoxLayout(2), 2, 30, 10);
		column.add(item(30, 80));
		// layoutItems runs the layout at once.
		column.layoutItems();
		// x 3 = panel padding 2 + item margin 1; width 94 = 100 - 2 * 2 - 2 * 1.
		assertBounds(column.getComponentAt(0), 3, 3, 94, 10);
		// y 15 = 3 + 10 + the margins 1 and 1 between the items.
		assertBounds(column.getComponentAt(1), 3, 15, 94, 10);
		// The 80 high item is cut to 68 so it ends inside the panel.
		assertBounds(column.getComponentAt(2), 3, 27, 94, 68);

		Panel row = panel(new BoxLayout(1), 2, 30, 10);
		row.layoutItems();
		// In a row each item keeps its width and is stretched to the full height; x 35 = 3 + 30 +
		// 2 margins.
		assertBounds(row.getComponentAt(0), 3, 3, 30, 94);
		assertBounds(row.getComponentAt(1), 35, 3, 30, 94);
	}

	@Test
	public void flowLayoutWrapsAndAlignsEachRow() {
		// three 30 wide items fit in the 96 wide row, the fourth wraps
		Panel right = panel(new FlowLayout(3), 4, 30, 10);
		right.layoutItems();
		assertBounds(right.getComponentAt(0), 4, 4, 30, 10);
		assertEquals(66, right.getComponentAt(2).getX());
		assertBounds(right.getComponentAt(3), 66, 16, 30, 10);

		Panel centred = panel(new FlowLayout(4), 4, 30, 10);
		centred.layoutItems();
		assertEquals(3, centred.getComponentAt(0).getX());
		assertEquals(34, centred.getComponentAt(3).getX());
	}

	@Test
	public void messageAddsRowsForItemsBeyondItsCells() {
		Panel grid = panel(new Message(2, 2), 5, 10, 10);
		grid.layoutItems();
		// five items in two columns take three rows of 96 / 3
		assertBounds(grid.getComponentAt(1), 51, 3, 46, 30);
		assertBounds(grid.getComponentAt(4), 3, 67, 46, 30);
	}

	@Test
	public void floatLayoutFlowsItemsBesideLeftAndRightFloats() {
		Panel panel = panel(new FloatLayout(), 0, 0, 0);
		Item left = item(20, 20);
		Item right = item(20, 20);
		// Sets the right margin to 5.
		right.getStyle().setMargin(3, 5);
		panel.add(floating("left"), left);
		panel.add(floating("right"), right);
		Item[] flow = new Item[2];
		for (int i = 0; i < flow.length; i++) {
			flow[i] = item(30, 10);
			// A TreeNode without "align" lets the item flow.
			panel.add(new TreeNode(), flow[i]);
		}
		panel.layoutItems();
		assertBounds(left, 2, 2, 20, 20);
		// the right float keeps its right margin of 5 clear of the 96 wide row's end
		assertBounds(right, 71, 2, 20, 20);
		// rows beside the floats start after the left float and its margins, and end at the right
		// float, so the second item wraps
		assertBounds(flow[0], 27, 3, 30, 10);
		assertBounds(flow[1], 27, 15, 30, 10);
	}

	private static TreeNode floating(String align) {
		TreeNode node = new TreeNode();
		node.setAttribute("align", align);
		return node;
	}
}
