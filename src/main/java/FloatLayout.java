/*
 * Lays out a Panel's children in two passes: children whose constraint node carries an "align"
 * attribute float along the top at the left or right edge, and the rest flow left to right in rows
 * that wrap when space runs out. addLayoutComponent stores each child's constraint, and
 * layoutContainer reads it back, so constraints must be added before layout. layoutRow finishes
 * each row by sizing it and aligning its items to the bottom. preferredLayoutSize estimates a size
 * from the display dimensions, wrapping rows without considering floats.
 */
import java.util.Hashtable;
import java.util.Vector;

final class FloatLayout extends Model
{
    /**
     * Maps each child Item to the constraint object it was added with; layoutContainer casts these
     * values to TreeNode.
     */
    private Hashtable constraints;

    FloatLayout()
    {
	this.constraints = new Hashtable();
    }

    public final void layoutContainer(final Panel container)
    {
	final int leftPadding = container.getStyle().getPadding(1);
	final int innerWidth = container.getWidth() - container.getSideGap() - container.getStyle().getPadding(3) - leftPadding;
	int rowY = container.getStyle().getPadding(0);
	final int maxWidth = innerWidth - container.getStyle().getPadding(1);
	final int maxHeight = container.getHeight() - rowY - container.getStyle().getPadding(2);
	final int count = container.getComponentCount();
	Vector row = new Vector();
	final Vector flowItems = new Vector();
	final int floatY = container.getStyle().getPadding(0);
	// leftEdge grows and rightEdge shrinks as floats are placed, and the float heights decide how
	// far down flowing rows are pushed aside.
	int leftEdge = container.getStyle().getPadding(1);
	int rightEdge = innerWidth;
	int leftFloatHeight = 0;
	int rightFloatHeight = 0;
	// Items with an "align" attribute float to the left or right edge; the rest flow in rows
	for (int index = 0; index < count; index++)
	{
	    final Item item = container.getComponentAt(index);
	    // Every child needs a stored constraint: addLayoutComponent only records non-null ones, so a
	    // child added without one makes node null here.
	    final TreeNode node = (TreeNode) this.constraints.get(item);
	    final String align;
	    if ((align = node.getAttribute("align", null)) == null)
	    {
		flowItems.addElement(item);
	    }
	    else
	    {
		final Dimension size;
		// The preferred size is clamped and written back, so a float preferring 300 wide with
		// maxWidth 200 keeps 200 from then on.
		if ((size = item.getPreferredSize()).getWidth() > maxWidth)
		{
		    size.setWidth(maxWidth);
		}
		if (size.getHeight() > maxHeight)
		{
		    size.setHeight(maxHeight);
		}
		item.setPreferredSize(size);
		item.setWidth(size.getWidth());
		item.setHeight(size.getHeight());
		// Any align value other than "right" floats left.
		if (align.equals("right"))
		{
		    rightFloatHeight = Math.max(rightFloatHeight, size.getHeight());
		    // The float's right margin is kept clear between it and the right edge.
		    final int floatX = rightEdge - (size.getWidth() + item.getStyle().getMargin(3));
		    item.setX(floatX);
		    // Example: rightEdge 200, width 50, both margins 4 gives floatX 146 and a new
		    // rightEdge of 142 for the next right float.
		    rightEdge = floatX - item.getStyle().getMargin(1);
		    item.setY(floatY);
		}
		else
		{
		    leftFloatHeight = Math.max(leftFloatHeight, size.getHeight());
		    item.setX(leftEdge);
		    leftEdge += size.getWidth() + item.getStyle().getMargin(3) + item.getStyle().getMargin(1);
		    item.setY(floatY);
		}
	    }
	}
	// Second pass places the non-floated items in rows, starting from the top padding.
	int x = container.getStyle().getPadding(1);
	final int flowCount = flowItems.size();
	final int verticalMargins = container.getStyle().getMargin(0) + container.getStyle().getMargin(2);
	int rowHeight = verticalMargins;
	boolean newRow = true;
	for (int index = 0; index < flowCount; index++)
	{
	    final Item item = (Item) flowItems.elementAt(index);
	    final ImageHolder style = item.getStyle();
	    final int width = item.getPreferredSize().getWidth();
	    final int leftMargin = style.getMargin(1);
	    int availableWidth = maxWidth;
	    int startX = x;
	    // Rows beside floated items are shifted and narrowed
	    if (rowY < leftFloatHeight)
	    {
		startX += leftEdge;
	    }
	    // Likewise a row beside the right floats may only reach as far as rightEdge.
	    if (rowY < rightFloatHeight)
	    {
		availableWidth = rightEdge;
	    }
	    boolean breakBefore = false;
	    boolean keepOnLine = false;
	    if (item instanceof BreakItem)
	    {
		// Break mode 2 sends the item to a new row, and mode 1 keeps it on the current row even
		// when it does not fit.
		breakBefore = ((BreakItem) item).getBreakMode() == 2;
		keepOnLine = ((BreakItem) item).getBreakMode() == 1;
	    }
	    // The first item of a row takes no fit test; when too wide it is cut to availableWidth and
	    // starts at the left padding, ignoring the float shift.
	    if (newRow)
	    {
		if (breakBefore)
		{
		    item.setAvailableWidth(availableWidth);
		}
		row.addElement(item);
		if (width > availableWidth)
		{
		    item.setWidth(availableWidth);
		    item.setX(container.getStyle().getPadding(1) + leftMargin);
		}
		else
		{
		    item.setX(startX + leftMargin);
		    item.setWidth(width);
		}
		// The row is re-measured after each item, so rowHeight always covers the items placed so
		// far.
		rowHeight = layoutRow(row, maxHeight, verticalMargins, rowY);
		newRow = false;
	    }
	    else
	    {
		// Example: width 40, startX 100, right margin 5 fits when availableWidth is at least 145.
		if (!breakBefore && (width + startX + container.getStyle().getMargin(3) <= availableWidth || keepOnLine))
		{
		    item.setX(startX + leftMargin);
		    item.setWidth(width);
		    row.addElement(item);
		}
		else
		{
		    int newX;
		    x = newX = container.getStyle().getPadding(1) + leftMargin;
		    // rowY moves down by the finished row's height, vertical margins included, before
		    // checking the left floats.
		    if ((rowY += rowHeight) < leftFloatHeight)
		    {
			availableWidth -= leftEdge;
			newX += leftEdge;
		    }
		    item.setX(newX);
		    newRow = true;
		    (row = new Vector()).addElement(item);
		    if (width > availableWidth)
		    {
			item.setWidth(availableWidth);
		    }
		    else
		    {
			item.setWidth(width);
		    }
		}
		rowHeight = layoutRow(row, maxHeight, verticalMargins, rowY);
	    }
	    x += width + leftMargin + style.getMargin(3);
	}
    }

    /**
     * Gives every item its height and y within one row and returns the row height plus the
     * vertical margins.
     */
    private static int layoutRow(final Vector row, final int maxHeight, final int verticalMargins, final int rowY)
    {
	final int size = row.size();
	int rowHeight = 0;
	for (int i = 0; i < size; i++)
	{
	    final Item item = (Item) row.elementAt(i);
	    // Any item reaching maxHeight caps the whole row at maxHeight and ends the search.
	    if (item.getPreferredSize().getHeight() >= maxHeight)
	    {
		rowHeight = maxHeight;
		break;
	    }
	    rowHeight = Math.max(item.getPreferredSize().getHeight(), rowHeight);
	}
	// Items are aligned to the bottom of the row
	for (int i = 0; i < size; i++)
	{
	    final Item item = (Item) row.elementAt(i);
	    final int height = Math.min(maxHeight, item.getPreferredSize().getHeight());
	    item.setHeight(height);
	    // Example: heights 10 and 30, rowY 0, top margin 2: the shorter item gets y 2 + 0 + 30 -
	    // 10 = 22.
	    item.setY(item.getStyle().getMargin(0) + rowY + rowHeight - height);
	}
	return rowHeight + verticalMargins;
    }

    /**
     * Sizes against the display rather than the container, since the container may not have its
     * final size yet.
     */
    public final Dimension preferredLayoutSize(final Panel container)
    {
	final int leftPadding = container.getStyle().getPadding(1);
	final int maxRowWidth = Display.getInstance().getDisplayWidth() - container.getStyle().getPadding(3) - leftPadding;
	final int top = container.getStyle().getPadding(0);
	final int maxWidth = maxRowWidth - container.getStyle().getPadding(1);
	final int maxHeight = Display.getInstance().getDisplayHeight() - top - container.getStyle().getPadding(2);
	final int count = container.getComponentCount();
	final Vector rows = new Vector();
	Vector row = new Vector();
	rows.addElement(row);
	int x = container.getStyle().getPadding(1);
	for (int index = 0; index < count; index++)
	{
	    final Item item;
	    final ImageHolder style = (item = container.getComponentAt(index)).getStyle();
	    final int width = item.getPreferredSize().getWidth();
	    final int leftMargin = style.getMargin(1);
	    if (row.size() == 0)
	    {
		row.addElement(item);
	    }
	    else if (width + x + container.getStyle().getMargin(3) > maxWidth && !(item instanceof BreakItem))
	    {
		x = container.getStyle().getPadding(1) + leftMargin;
		row = new Vector();
		rows.addElement(row);
		row.addElement(item);
	    }
	    else
	    {
		row.addElement(item);
	    }
	    x += width + style.getMargin(3);
	}
	final int verticalMargins = container.getStyle().getMargin(0) + container.getStyle().getMargin(2);
	final int horizontalMargins = container.getStyle().getMargin(1) + container.getStyle().getMargin(3);
	int widest = 0;
	int height = container.getStyle().getMargin(0);
	for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
	{
	    final Vector current = (Vector) rows.elementAt(rowIndex);
	    int rowHeight = verticalMargins;
	    int rowWidth = 0;
	    for (int i = 0; i < current.size(); i++)
	    {
		final Item item = (Item) current.elementAt(i);
		// Each row height includes the vertical margins and is capped at maxHeight; e.g. margins 4
		// and item height 20 give 24.
		rowHeight = Math.min(Math.max(rowHeight, item.getPreferredSize().getHeight() + verticalMargins), maxHeight);
		if (item instanceof Panel)
		{
		    // A nested Panel claims the full row width, so the preferred width becomes
		    // maxRowWidth.
		    rowWidth = maxRowWidth;
		}
		else
		{
		    rowWidth += item.getPreferredSize().getWidth() + horizontalMargins;
		}
	    }
	    widest = Math.max(widest, rowWidth);
	    height += rowHeight;
	}
	// The width never exceeds maxRowWidth, while the height is the top margin plus all row
	// heights.
	return new Dimension(Math.min(maxRowWidth, widest), height);
    }

    public final void addLayoutComponent(final Object o, final Item item, final Panel container)
    {
	// Null constraints are dropped, leaving no entry for that child.
	if (o != null)
	{
	    this.constraints.put(item, o);
	}
    }

    public final boolean isFlexible()
    {
	return true;
    }
}
