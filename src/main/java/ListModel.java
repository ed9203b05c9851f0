/**
 * The values of an ItemList and its selected index.
 */
public interface ListModel {
	int getSize();

	Object getItemAt(int index);

	/**
	 * ItemList treats an index outside 0 to getSize() - 1 as no selection.
	 */
	int getSelectedIndex();

	void setSelectedIndex(int index);

	void addItem(Object item);

	void removeItem(int index);
}
