/**
 * Told when the selection of an ItemList moves.
 */
public interface SelectionListener {
	/**
	 * index is the row the selection moved to.
	 */
	void selectionChanged(int index);
}
