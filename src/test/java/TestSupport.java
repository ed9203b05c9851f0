import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The emulator context that MIDP calls need outside the emulator, and the app run in its headless mode. */
final class TestSupport {
    /**
     * This is null until app() first runs. It doubles as the flag that the MIDlet has started.
     */
    private static File photos;
    /** The form current right after the MIDlet started. */
    static Form firstScreen;

    private TestSupport() {
    }

    /**
     * Starts the MIDlet once in the emulator's headless mode, in the test's class loader, with a home
     * of its own whose one file root, photos/, is the images folder; returns that folder.
     */
    static synchronized File app() throws Exception {
        // Synchronized with this check, the MIDlet starts at most once per JVM. Every test class
        // that calls app() shares that one app and its state.
        if (photos == null) {
            File home = Files.createTempDirectory("majipic").toFile();
            photos = new File(home, ".microemulator/filesystem/photos");
            photos.mkdirs();
            // This is set before the emulator starts, so its .microemulator folder, and with it
            // photos/, lies under this temporary home.
            System.setProperty("user.home", home.getPath());
            // --device replaces a device that device() set up
            Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/device.xml",
                    "--impl", "org.microemu.cldc.file.FileSystem", "MajiPicMidlet"});
            // This is captured before any test changes the current form.
            firstScreen = Display.getInstance().getCurrent();
        }
        return photos;
    }

    /** The emulator's device, which lcdui images need outside the emulator. */
    static void device() {
        final J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
        display.setIsColor(true);
        // 1 << 24 = 16,777,216 colours, that is 24-bit colour.
        display.setNumColors(1 << 24);
        display.setBackgroundColor(new Color(0xffffff));
        display.setForegroundColor(new Color(0));
        DeviceFactory.setDevice(new J2SEDevice() {
            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getFontManager() {
                return new J2SEFontManager();
            }
        });
    }

    /** Installs a fresh in-memory record store manager. */
    static void rms() {
        rms(0);
    }

    /** As rms(), with each store reporting sizeAvailable free bytes when that is above 0. */
    static void rms(int sizeAvailable) {
        rms(sizeAvailable, null);
    }

    /** As rms(sizeAvailable), where the store named failing cannot be opened. */
    static void rms(final int sizeAvailable, final String failing) {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                // 0 or less falls back to the manager's own figure, so rms() and rms(0) set no
                // limit.
                return sizeAvailable > 0 ? sizeAvailable : super.getSizeAvailable(store);
            }

            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                // With failing null, equals is never true, so no store fails.
                if (name.equals(failing)) {
                    throw new RecordStoreNotFoundException(name);
                }
                return super.openRecordStore(name, create);
            }
        };
        // Each call replaces the bridge's emulator with one holding a new empty manager, so stores
        // from earlier tests are gone.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return stores;
            }

            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                return null;
            }

            public InputStream getResourceAsStream(String name) {
                return TestSupport.class.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                // 1 allows every permission asked for.
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        stores.init(MIDletBridge.getMicroEmulator());
    }
}
