import java.util.Hashtable;

/**
 * Holds the key/value pairs of the theme in use; styles read their colours from it.
 */
public final class ThemeManager {
	private static final ThemeManager instance = new ThemeManager();
	/**
	 * Empty at first, so getColor returns its defaults until setTheme is called.
	 */
	private Hashtable theme = new Hashtable();

	private ThemeManager() {
	}

	public static ThemeManager getInstance() {
		return instance;
	}

	public final void setTheme(Hashtable theme) {
		// The table is kept as passed, not copied.
		this.theme = theme;
	}

	public final int getColor(String key, int dflt) {
		Integer color = (Integer) theme.get(key);
		return color != null ? color.intValue() : dflt;
	}
}
