/*
 * Keeps a selected index beside the shared Vector; additions and removals change the creator's
 * Vector too.
 */
import java.util.Vector;

/**
 * A ListModel over a Vector, which it shares with its creator.
 */
public class StringList implements ListModel {
	private Vector items;
	private int selected;

	public StringList(Vector items) {
		this.items = items;
	}

	public int getSize() {
		return items.size();
	}

	public Object getItemAt(int index) {
		return items.elementAt(index);
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedIndex(int index) {
		selected = index;
	}

	public void addItem(Object item) {
		items.addElement(item);
	}

	public void removeItem(int index) {
		items.removeElementAt(index);
		// Removing the selected last row selects the new last one; emptying the list leaves -1.
		if (selected >= items.size()) {
			selected = items.size() - 1;
		}
	}
}
