/**
 * Gives the item that draws one value of an ItemList.
 */
public interface Selectable {
	/**
	 * Returns the item drawing value, the row at index; selected tells whether it is the list's
	 * selected row.
	 */
	Item getRendererComponent(ItemList list, Object value, int index, boolean selected);

	/**
	 * Returns the item drawn when the list is empty.
	 */
	Item getEmptyComponent();
}
