/**
 * An item that tells FloatLayout how it breaks rows.
 */
public interface BreakItem {
	/**
	 * Returns 2 to start a new row before the item, 1 to keep it on the current row even when it
	 * overflows, anything else to let it wrap as it fits.
	 */
	int getBreakMode();
}
