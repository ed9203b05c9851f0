import javax.microedition.midlet.MIDlet;

/**
 * The start of the app: sets up the toolkit's display and the selected theme, then shows the
 * images screen.
 */
public class MajiPicMidlet extends MIDlet {
    private static Theme currentTheme;
    private static ImageStore images;

    protected void startApp() {
        if (images != null) {
            // resumed after pauseApp
            images.show();
            return;
        }
        Display.init(this);
        Theme theme = SettingsForm.loadTheme(SettingsForm.getSelectedTheme());
        if (theme == null || theme.getNames().length == 0) {
            // the selected theme could not be loaded: the built-in one is shown
            theme = SettingsForm.loadTheme("Wood");
        }
        // Only the theme's first named item is used, here and in getIcon.
        ThemeManager.getInstance().setTheme(theme.getItem(theme.getNames()[0]));
        // This must run before ImageStore is built, because the cells call getIcon, which reads
        // currentTheme.
        refreshTheme(theme);
        images = new ImageStore(this);
        images.show();
        images.reload();
    }

    protected void pauseApp() {
        // the screens keep their state until startApp shows them again
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing the store makes a later startApp build everything anew instead of resuming.
        images = null;
    }

    /** The image of the given name in the current theme, or null. */
    static Bitmap getIcon(String name) {
        // Reads the first named item of currentTheme, so this needs refreshTheme to have run
        // first.
        return (Bitmap) currentTheme.getItem(currentTheme.getNames()[0]).get(name);
    }

    /** Makes the theme the one getIcon reads. */
    static void refreshTheme(Theme theme) {
        currentTheme = theme;
    }

    static ImageStore getImageStore() {
        return images;
    }

    /** Runs the task while the caller waits; true when it failed. */
    static boolean invokeTask(Runnable task) {
        return DecoderHub.runAndWait(task);
    }
}
