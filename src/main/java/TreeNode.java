import java.util.Hashtable;

/**
 * Named attributes, the constraint an item is added to a FloatLayout panel with ("align": "left"
 * or "right" floats it, no "align" lets it flow).
 */
public class TreeNode {
	private Hashtable attributes = new Hashtable();

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttribute(String name, String dflt) {
		String value = (String) attributes.get(name);
		// dflt comes back for a name never set.
		return value != null ? value : dflt;
	}
}
