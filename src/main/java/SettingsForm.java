/*
 * Builds a settings screen of labelled choice rows and keeps each setting in the device record
 * store, one store per setting key holding a single record. buildControls reads each stored value
 * to preselect its control and attaches an action handler to each control; refresh and rebuild
 * rerun it to replace the rows. A theme's data is split across stores named after the theme with a
 * numeric suffix. The shared "themes" store lists each saved theme as its name plus the last
 * suffix, together with one "selected=" record naming the current theme. saveThemeData, loadTheme
 * and deleteTheme all follow that layout. applyTheme loads a theme, records it as selected and
 * installs it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsForm extends Form {
    /**
     * Built-in themes are always listed first in the theme choice, and loadTheme reads them from a
     * bundled resource named after the theme with a .res suffix rather than from record stores.
     */
    private static final String[] DEFAULT_THEMES = new String[]{"Wood"};
    private ListModel themeList;
    private Vector themes;
    /**
     * A choice's position in these arrays is the byte stored under "slidesTransition" and
     * "preview"; both default to 0, the first entry.
     */
    private static String[] slideModes = new String[]{"Random", "Slide", "None"};
    private static String[] tileLayouts = new String[]{"4x4", "4x3", "3x3", "2x2"};
    /**
     * Positions in these arrays match the cases of createMenuTransitions; the basic list is the
     * first four entries of the extended one, so a stored index means the same effect in both.
     */
    private static String[] extendedMenuTransitions = new String[]{"None", "Slide", "Fade", "Drawer", "Swing In", "Cube", "Rotate", "Fly In"};
    private static String[] basicMenuTransitions = new String[]{"None", "Slide", "Fade", "Drawer"};
    private static byte defaultMenuTransition;
    private static String[] menuTransitionNames;
    static boolean adsEnabled = false;
    static boolean fxEnabled = false;

    public SettingsForm() {
        super("Settings ");
        this.setLayout(new BoxLayout(2));
        this.buildControls();
        this.addCommand(new BackAction(this, "Back", MajiPicMidlet.getIcon("bck.png")));
        this.addCommand(new DeleteThemeAction(this, "Delete Theme"));
        this.addCommand(new MoreThemesAction(this, "More Themes..."));
    }

    private void buildControls() {
        // Clearing first makes a rebuild from refresh or rebuild replace the rows instead of
        // appending a second set.
        this.clearItems();
        ItemView slidesShowLabel;
        // The Slides Show label keeps its own margin, and that value is copied onto every other
        // row label so all labels line up.
        int margin = (slidesShowLabel = new ItemView("Slides Show")).getMargin();
        Panel themePanel = new Panel(new Layout());
        ItemView themeLabel;
        (themeLabel = new ItemView("Theme")).setMargin(margin);
        themeLabel.getStyle().setBgTransparency(150, false);
        themePanel.add("West", themeLabel);
        // themes and themeList are replaced together on every build.
        this.themes = loadThemeNames();
        this.themeList = new StringList(this.themes);
        // indexOf gives -1 when the selected name is not listed, such as a selected theme whose
        // registration deleteTheme removed.
        this.themeList.setSelectedIndex(this.themes.indexOf(getSelectedTheme()));
        ChoiceBox themeChoice = new ChoiceBox(this.themeList);
        themePanel.add("Center", themeChoice);
        themeChoice.setActionHandler(new ThemeChangeListener(this, themeChoice));
        this.add(themePanel);
        Panel effectsPanel = new Panel(new Layout());
        ItemView menuFxLabel;
        (menuFxLabel = new ItemView("Menu Fx")).setMargin(margin);
        effectsPanel.add("West", menuFxLabel);
        menuFxLabel.getStyle().setBgTransparency(150, false);
        ChoiceBox menuEffectChoice;
        (menuEffectChoice = new ChoiceBox(menuTransitionNames)).setSelectedIndex(readRecord("menuTransition", new byte[]{defaultMenuTransition})[0]);
        menuEffectChoice.setActionHandler(new MenuTransitionAction(this, menuEffectChoice));
        menuEffectChoice.setCyclic(true);
        effectsPanel.add("Center", menuEffectChoice);
        this.add(effectsPanel);
        Panel slidesPanel;
        (slidesPanel = new Panel(new Layout())).add("West", slidesShowLabel);
        slidesShowLabel.getStyle().setBgTransparency(150, false);
        ChoiceBox slideModeChoice;
        (slideModeChoice = new ChoiceBox(slideModes)).setSelectedIndex(readRecord("slidesTransition", new byte[]{0})[0]);
        slideModeChoice.setActionHandler(new SlidesTransitionAction(this, slideModeChoice));
        slidesPanel.add("Center", slideModeChoice);
        this.add(slidesPanel);
        Panel previewLayoutPanel = new Panel(new Layout());
        ItemView previewLabel;
        (previewLabel = new ItemView("Preview")).setMargin(margin);
        previewLayoutPanel.add("West", previewLabel);
        previewLabel.getStyle().setBgTransparency(150, false);
        ChoiceBox tileLayoutChoice;
        (tileLayoutChoice = new ChoiceBox(tileLayouts)).setSelectedIndex(readRecord("preview", new byte[]{0})[0]);
        tileLayoutChoice.setActionHandler(new PreviewAction(this, tileLayoutChoice));
        previewLayoutPanel.add("Center", tileLayoutChoice);
        this.add(previewLayoutPanel);
        Panel imagesDirPanel = new Panel(new Layout());
        ItemView imagesDirLabel;
        (imagesDirLabel = new ItemView("Images dir")).setMargin(margin);
        imagesDirPanel.add("West", imagesDirLabel);
        imagesDirLabel.getStyle().setBgTransparency(150, false);
        PhotoItem photoItem = new PhotoItem("/");
        String imagesDir;
        // Only a stored path longer than seven characters is shown, with its first seven
        // characters dropped; an empty setting leaves the item at "/".
        if ((imagesDir = getImagesDir()) != null && imagesDir.length() > 7) {
            photoItem.setPath(imagesDir.substring(7, imagesDir.length()));
        }
        photoItem.setActionHandler(new ImagesDirAction(this, photoItem));

        imagesDirPanel.add("Center", photoItem);
        this.add(imagesDirPanel);
    }

    static {
        // Static initializers run in textual order, so the arrays above are already set here; the
        // default becomes 4 ("Swing In") with transition support and 1 ("Slide") without.
        if (DeviceInfo.supportsTransitions()) {
            menuTransitionNames = extendedMenuTransitions;
            defaultMenuTransition = 4;
        } else {
            menuTransitionNames = basicMenuTransitions;
            defaultMenuTransition = 1;
        }

    }

    /**
     * Returns a two-slot array of transitions for the stored menu effect byte. For example, a
     * stored 5 gives two cube transitions that differ only in their boolean flag.
     */
    public static Page[] createMenuTransitions() {
        switch (readRecord("menuTransition", new byte[]{defaultMenuTransition})[0]) {
            case 0:
            default:
                // Stored 0 ("None") and any byte outside 1..7 give two null entries.
                return new Page[2];
            case 1:
                return new Page[]{ItemFactory.create(1, true, 300, false), ItemFactory.create(1, false, 300, false)};
            case 2:
                ItemFactory itemFactory;
                // Fade puts one shared instance in both slots.
                return new Page[]{itemFactory = ItemFactory.createDefault(300), itemFactory};
            case 3:
                return new Page[]{ItemFactory.create(0, true, 300, false), ItemFactory.create(0, false, 300, false)};
            case 4:
                return new Page[]{Transitions.createSwingIn(500, false), Transitions.createSwingIn(500, false)};
            case 5:
                return new Page[]{Transitions.createCube(500, false), Transitions.createCube(500, true)};
            case 6:
                return new Page[]{Transitions.createRotate(500, true), Transitions.createRotate(500, false)};
            case 7:
                return new Page[]{Transitions.createFlyIn(400), Transitions.createFlyIn(400)};
        }
    }

    public final void refresh() {
        // Controls are rebuilt before the superclass refresh, so the refresh works on the new
        // rows.
        this.buildControls();
        super.refresh();
    }

    /**
     * Collects theme names for the choice box: built-ins first, then each registered name in
     * enumeration order.
     */
    private static Vector loadThemeNames() {
        Vector vector = new Vector();

        for (int i = 0; i < DEFAULT_THEMES.length; ++i) {
            vector.addElement(DEFAULT_THEMES[i]);
        }

        try {
            RecordStore store = RecordStore.openRecordStore("themes", true, RecordStore.AUTHMODE_ANY, true);
            RecordEnumeration enumeration = store.enumerateRecords(null, null, true);

            while (enumeration.hasNextElement()) {
                String record = new String(enumeration.nextRecord());
                // theme records end with the index of their last data store
                String themeName = record.substring(0, record.length() - 1);
                // Skips the "selected=" record, which still contains "selected" after its last
                // character is cut. Also skips names already present, such as a built-in theme.
                if (themeName.indexOf("selected") < 0 && !vector.contains(themeName)) {
                    vector.addElement(themeName);
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vector;
    }

    /**
     * Stores the theme data in as many record stores as needed (name0, name1, ...)
     * and registers the theme in the "themes" store as the name followed by the last store index.
     */
    public static void saveThemeData(String themeName, InputStream input) throws RecordStoreException {
        // i is the index of the data store being filled; after the loop it is the last index,
        // which gets registered.
        int i = 0;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(themeName + 0, true, RecordStore.AUTHMODE_ANY, true);
            // Each store's free space caps how much of the theme goes into it.
            int sizeAvailable = store.getSizeAvailable();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];

            int read;
            while ((read = input.read(chunk)) > 0) {
                // A chunk that would overflow the current store first flushes the buffer as that
                // store's single record. With 3000 bytes free and 1024-byte chunks, the third
                // chunk (2048 + 1024 > 3000) sends 2048 bytes to name0 and starts name1.
                if (buffer.toByteArray().length + read > sizeAvailable) {
                    store.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
                    store.closeRecordStore();
                    ++i;
                    store = RecordStore.openRecordStore(themeName + i, true, RecordStore.AUTHMODE_ANY, true);
                    sizeAvailable = store.getSizeAvailable();
                    buffer.close();
                    buffer = new ByteArrayOutputStream();
                }

                buffer.write(chunk, 0, read);
            }

            input.close();
            // The buffer is empty here only when the stream produced no bytes, since every flush
            // is followed by writing the current chunk; in that case i drops by one.
            if (buffer.toByteArray().length > 0) {
                store.addRecord(buffer.toByteArray(), 0, buffer.toByteArray().length);
            } else {
                --i;
            }

            buffer.close();
            store.closeRecordStore();
            // The registration is the theme name with the last index appended, so two stores for
            // "Blue" give "Blue1".
            String record = themeName + i;
            RecordStore themesStore = RecordStore.openRecordStore("themes", true, RecordStore.AUTHMODE_ANY, true);
            themesStore.addRecord(record.getBytes(), 0, record.getBytes().length);
            themesStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            Network.close(store);
            e.printStackTrace();
            return;
        } catch (RecordStoreException e) {
            Network.close(store);

            // Removes every data store opened so far, name0 through the current index, before
            // rethrowing.
            for (int index = 0; index <= i; ++index) {
                RecordStore.deleteRecordStore(themeName + index);
            }

            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            Network.close(store);
            try {
                input.close();
            } catch (IOException closing) {
                // the stream is given up either way
            }

            for (int index = 0; index <= i; ++index) {
                RecordStore.deleteRecordStore(themeName + index);
            }

            // Wrapping the IOException lets callers handle a single exception type, after the same
            // cleanup as above.
            throw new RecordStoreException(e.toString());
        }
    }

    /**
     * Returns the name in the "selected=" record of the "themes" store, scanning records until one
     * contains "selected".
     */
    public static String getSelectedTheme() {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;

        try {
            recordStore = RecordStore.openRecordStore("themes", true, RecordStore.AUTHMODE_ANY, true);

            recordEnumeration = recordStore.enumerateRecords(null, null, true);
            do {
                if (!recordEnumeration.hasNextElement()) {
                    recordEnumeration.destroy();
                    recordEnumeration = null;
                    recordStore.closeRecordStore();
                    recordStore = null;
                    // With no selection recorded, "Wood" is written as the selection so later
                    // calls find it.
                    setSelectedTheme("Wood");
                    return "Wood";
                }

                String record = new String(recordEnumeration.nextRecord());
                if (record.indexOf("selected") > -1) {
                    // Takes everything after the first '=', so "selected=Blue" gives "Blue".
                    String selected = record.substring(record.indexOf("=") + 1, record.length());
                    recordEnumeration.destroy();
                    recordStore.closeRecordStore();
                    return selected;
                }
            } while(true);
        } catch (Exception e) {
            e.printStackTrace();
            Network.close(recordEnumeration);
            Network.close(recordStore);
        }
        // A failure while reading falls back to "Wood" without recording it.
        return "Wood";
    }

    /**
     * Replaces the "selected=" record: the whole enumeration is scanned first, and a matching
     * record is deleted only after the loop, then the new one is added.
     */
    private static void setSelectedTheme(String themeName) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("themes", true, RecordStore.AUTHMODE_ANY, true);
        RecordEnumeration enumeration = store.enumerateRecords(null, null, true);
        Integer selectedId = null;

        while(enumeration.hasNextElement()) {
            int id = enumeration.nextRecordId();
            String record = new String(store.getRecord(id));
            if (record.indexOf("selected") > -1) {
                // When several records match, the last one enumerated is the one removed.
                selectedId = new Integer(id);
            }
        }

        if (selectedId != null) {
            store.deleteRecord(selectedId.intValue());
        }

        themeName = "selected=" + themeName;
        store.addRecord(themeName.getBytes(), 0, themeName.getBytes().length);
        store.closeRecordStore();
    }

    public static void setAdvertisingMode(boolean state) {
        byte[] b;
        if (state) {
            b = new byte[]{1};
        } else {
            b = new byte[]{0};
        }
        writeRecord(b, "advertisingMode");
    }

    
    public static int getSlidesTransition() {
    	return readRecord("slidesTransition", new byte[]{0})[0];
    }
    
    public static int getPreviewMode() {
    	return readRecord("preview", new byte[]{0})[0];
    }
    
    public static String getAdServerUser() {
        return getSetting("adServerUser", "");
    }

    public static void setAdServerUser(String adServerUser) {
        putSetting(adServerUser, "adServerUser");
    }

    /**
     * The date is kept as decimal text; with nothing stored, "0" parses to 0.
     */
    public static long getLastAdDownloadDate() {
        return Long.parseLong(getSetting("lastAdDownloadDate", "0"));
    }

    public static void setLastAdDownloadDate(long time) {
        putSetting("" + time, "lastAdDownloadDate");
    }

    /**
     * Passing null as readRecord's default separates a missing record from an empty one, so only a
     * missing or unreadable store yields defaultValue.
     */
    private static String getSetting(String name, String defaultValue) {
        byte[] data = readRecord(name, null);
        return data != null ? new String(data) : defaultValue;
    }

    /**
     * The value comes first and the key second, the same order as writeRecord.
     */
    private static void putSetting(String value, String name) {
        writeRecord(value.getBytes(), name);
    }

    public static void setMajiMobVersion(byte version) {
        writeRecord(new byte[]{version}, "MajiMobVersion");
    }
    
    public static void setImagesDir(String imagesDir) {
    	putSetting(imagesDir, "ImagesDir");
    }
    
    public static String getImagesDir() {
    	return new String(getSetting("ImagesDir", ""));
    }
    
    public static String getWebDirectory() {
        return new String(getSetting("WebDirectory", ""));
    }

    public static void setWebDirectory(String directory) {
        putSetting(directory, "WebDirectory");
    }

    public static String getWebUser() {
        return new String(getSetting("WebUser", ""));
    }

    public static void setWebUser(String user) {
        putSetting(user, "WebUser");
    }

    public static String getWebPass() {
        return new String(getSetting("WebPass", ""));
    }

    public static void setWebPass(String pass) {
        putSetting(pass, "WebPass");
    }

    /**
     * Returns the first record of the store named by the key, or defaultValue when the store has
     * no records or any error occurs.
     */
    private static byte[] readRecord(String name, byte[] defaultValue) {
        RecordStore store = null;
        RecordEnumeration enumeration = null;

        try {
            // openRecordStore creates the store when it is missing, so reading a setting that was
            // never written leaves an empty store behind and returns defaultValue.
            if ((store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, true)) != null) {
                if ((enumeration = store.enumerateRecords(null, null, false)) != null) {
                    if (enumeration.hasNextElement()) {
                        byte[] data = enumeration.nextRecord();
                        // References are nulled after each close, so the Network.close calls in
                        // finally only touch what is still open after an exception.
                        store.closeRecordStore();
                        enumeration.destroy();
                        store = null;
                        enumeration = null;
                        return data;
                    }

                    enumeration.destroy();
                    enumeration = null;
                }

                store.closeRecordStore();
                store = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        } finally {
            Network.close(enumeration);
            Network.close(store);
        }

        return defaultValue;
    }

    private static void writeRecord(byte[] data, String name) {
        RecordStore store = null;

        try {
            try {
                // Deleting the whole store first keeps each setting store at exactly one record,
                // the one readRecord returns.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable e) {
                // the store may not exist yet
            }

            store = RecordStore.openRecordStore(name, true, RecordStore.AUTHMODE_ANY, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        } catch (RecordStoreException e) {
            // Failures are only printed; callers get no signal that the value was not saved.
            e.printStackTrace();
        } finally {
            Network.close(store);
        }

    }

    /**
     * Returns a built-in theme from its resource. Otherwise it finds the registration to learn the
     * last store index and rebuilds the theme from its stores, returning null on any error.
     */
    public static Theme loadTheme(String name) {
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
        try {
            // count stays 0 when no registration matches, so only store name0 is read.
            int count = 0;
            for (int i = 0; i < DEFAULT_THEMES.length; i++) {
                if (name.equals(DEFAULT_THEMES[i])) {
                    return Theme.fromStream(SettingsForm.class.getResourceAsStream("/" + DEFAULT_THEMES[i] + ".res"));
                }
            }
            recordStore = RecordStore.openRecordStore("themes", true, RecordStore.AUTHMODE_ANY, true);
            recordEnumeration = recordStore.enumerateRecords(null, null, true);
            while (recordEnumeration.hasNextElement()) {
                String exist = new String(recordEnumeration.nextRecord());
                // The record is the whole name followed by the index of its last store.
                if (exist.substring(0, exist.length() - 1).equals(name) && exist.indexOf("selected") < 0) {
                    // Only the final character is read as the last index, so "Blue2" gives 2.
                    count = Integer.parseInt(exist.charAt(exist.length() - 1) + "");
                    break;
                }
            }
            recordEnumeration.destroy();
            recordStore.closeRecordStore();
            return loadThemeFromStores(name, count);
        } catch (Exception excpt) {
            excpt.printStackTrace();
            Network.close(recordEnumeration);
            Network.close(recordStore);
        }
        return null;
    }

    private static Theme loadThemeFromStores(String name, int count) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bastrm = new ByteArrayOutputStream();
            // Reads name0 through name+count inclusive and concatenates them in order, restoring
            // the byte stream that saveThemeData split.
            for (int i = 0; i <= count; i++) {
                rs = RecordStore.openRecordStore(name + i, true, RecordStore.AUTHMODE_ANY, true);
                RecordEnumeration re = rs.enumerateRecords(null, null, true);
                // Only the first record of each store is read, matching the single record
                // saveThemeData writes per store.
                byte[] data = re.nextRecord();
                bastrm.write(data, 0, data.length);
                re.destroy();
                rs.closeRecordStore();
            }
            ByteArrayInputStream istream = new ByteArrayInputStream(bastrm.toByteArray());
            Theme theme = Theme.fromStream(istream);
            istream.close();
            bastrm.close();
            return theme;
        } catch (Exception excpt) {
            excpt.printStackTrace();
            Network.close(rs);
        }
        return null;
    }

    /**
     * Static accessors that hand other code the form's current list model and theme names;
     * buildControls replaces both on every build.
     */
    static ListModel getThemeList(SettingsForm form) {
        return form.themeList;
    }

    static Vector getThemes(SettingsForm form) {
        return form.themes;
    }

    /**
     * Removes a saved theme's registration and its data stores name0 through the last index; a
     * name with no registration leaves everything untouched.
     */
    static void deleteTheme(SettingsForm form, String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore("themes",
                    true,
                    RecordStore.AUTHMODE_ANY,
                    true);
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                String exist = new String(rs.getRecord(id));
                // Only the whole name matches; the "selected=" record is skipped: it has no digit at
                // its end.
                if (exist.substring(0, exist.length() - 1).equals(name) && exist.indexOf("selected") < 0) {
                    // The registration is deleted before its data stores, and the scan stops at
                    // the first match.
                    rs.deleteRecord(id);
                    int count = Integer.parseInt(exist.charAt(exist.length() - 1) + "");
                    for (int i = 0; i <= count; i++) {
                        RecordStore.deleteRecordStore(name + i);
                    }
                    break;
                }
            }
            rs.closeRecordStore();

            return;
        } catch (RecordStoreException excpt) {
            excpt.printStackTrace();
        }
    }

    static void applyTheme(SettingsForm form, String name)
    {
        // The theme is loaded before it is marked selected; one that fails to load, or holds no
        // theme, stays selected, so the list can step past it or delete it, but is not applied.
        Theme theme = loadTheme(name);
        
        try {
            setSelectedTheme(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A theme with no names has nothing to install, so it is reported the same way as a load
        // failure.
        if (theme == null || theme.getNames().length == 0) {
            Dialog.show("Error", "The theme " + name + " could not be loaded", "Ok", null);
            return;
        }
        
        // Only the theme's first named item is installed. The whole theme then goes to the midlet,
        // and the current screen and this form are refreshed and repainted.
        ThemeManager.getInstance().setTheme(theme.getItem(theme.getNames()[0]));
        MajiPicMidlet.refreshTheme(theme);
        Display.getInstance().getCurrent().refresh();
        form.refresh();
        form.repaint();
    }

    /**
     * These pass-throughs let other code rebuild the form's controls or save a setting with
     * writeRecord's delete-and-replace store.
     */
    static void rebuild(SettingsForm form) {
        form.buildControls();
    }

    static void storeRecord(byte[] data, String name) {
        writeRecord(data, name);
    }
}
