import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The emulator context that MIDP calls need outside the emulator: record stores kept in memory. */
final class TestSupport {
    private TestSupport() {
    }

    /** Installs a fresh in-memory record store manager. */
    static void rms() {
        rms(0);
    }

    /** As rms(), with each store reporting sizeAvailable free bytes when that is above 0. */
    static void rms(final int sizeAvailable) {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return sizeAvailable > 0 ? sizeAvailable : super.getSizeAvailable(store);
            }
        };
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
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        stores.init(MIDletBridge.getMicroEmulator());
    }
}
