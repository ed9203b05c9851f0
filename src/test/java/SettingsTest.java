/*
 * Checks how SettingsForm keeps its settings in record stores. It saves themes across several
 * numbered stores, loads and deletes them by exact name, fails a save without leaving partial
 * stores, refuses to apply a broken theme, and writes one-byte option records. Each test first
 * installs a fresh in-memory record store manager through TestSupport.rms, so stores from one test
 * never reach the next. The class-wide device setup must run before any theme is built.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
    /** Themes hold lcdui images, which need the emulator's device. */
    @BeforeClass
    public static void device() {
        // Installs a J2SE device with a 24-bit colour display, which lcdui images need.
        TestSupport.device();
    }

    /**
     * MIDP returns null rather than an empty array when no store exists, so null becomes an empty
     * list and contains() still works.
     */
    private static List stores() {
        String[] names = RecordStore.listRecordStores();
        return Arrays.asList(names == null ? new String[0] : names);
    }

    /**
     * Takes the first record of an enumeration that has no filter or comparator, so it only suits
     * stores the tests expect to hold a single value.
     */
    private static byte[] stored(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.enumerateRecords(null, null, false).nextRecord();
        // Closing keeps each open paired with a close, so the store is not left open between
        // checks.
        store.closeRecordStore();
        return data;
    }

    @Test
    public void themeSpreadOverStoresLoadsBackWhole() throws Exception {
        // each store takes 1024 bytes, so Wood.res (about 3 KB) takes several
        TestSupport.rms(1024);
        // A theme's stores are named after the theme plus an index from 0, so Ocean1 existing
        // proves the data spilled past Ocean0.
        SettingsForm.saveThemeData("Ocean", SettingsTest.class.getResourceAsStream("/Wood.res"));
        assertTrue(stores().contains("Ocean1"));
        // Wood comes from the bundled theme and Ocean from the record stores, so matching names
        // and colours shows the split data was joined in order.
        Theme wood = SettingsForm.loadTheme("Wood");
        Theme ocean = SettingsForm.loadTheme("Ocean");
        assertArrayEquals(wood.getNames(), ocean.getNames());
        assertEquals(((Hashtable) wood.getItem("Wood")).get("bgColor"), ((Hashtable) ocean.getItem("Wood")).get("bgColor"));
    }

    @Test
    public void deletingTheSelectedThemeKeepsTheOthersAndTheSelection() throws Exception {
        TestSupport.rms();
        SettingsForm.saveThemeData("Ocean", SettingsTest.class.getResourceAsStream("/Wood.res"));
        SettingsForm.saveThemeData("Oak", SettingsTest.class.getResourceAsStream("/Wood.res"));
        // Ocean chosen afterwards: its selection is the newest record
        RecordStore themes = RecordStore.openRecordStore("themes", true);
        // 14 is the byte length of "selected=Ocean": 8 for "selected", 1 for "=" and 5 for
        // "Ocean".
        themes.addRecord("selected=Ocean".getBytes(), 0, 14);
        themes.closeRecordStore();

        // A null form is passed because only the stored data is checked here.
        SettingsForm.deleteTheme(null, "Ocean");

        assertFalse(stores().contains("Ocean0"));
        assertTrue(stores().contains("Oak0"));
        // The selection record is expected to survive deleting the theme it names.
        assertEquals("Ocean", SettingsForm.getSelectedTheme());
        assertNotNull(SettingsForm.loadTheme("Oak"));
    }

    @Test
    public void aThemeNamedInsideAnothersNameLoadsAndDeletesOnlyItself() throws Exception {
        TestSupport.rms(1024);
        SettingsForm.saveThemeData("Ocean", SettingsTest.class.getResourceAsStream("/Wood.res"));
        // the same theme with more data after it takes more stores
        SettingsForm.saveThemeData("BigOcean", new SequenceInputStream(SettingsTest.class.getResourceAsStream("/Wood.res"),
                new ByteArrayInputStream(new byte[3000])));
        // "Ocean" is contained in "BigOcean", so anything matching stores by substring would load
        // or delete the wrong stores.
        assertNotNull(SettingsForm.loadTheme("Ocean"));

        SettingsForm.deleteTheme(null, "Ocean");

        assertFalse(stores().contains("Ocean0"));
        // BigOcean must still load whole after Ocean's stores are removed.
        assertNotNull(SettingsForm.loadTheme("BigOcean"));
    }

    @Test
    public void aThemeThatCannotBeStoredLeavesNoStoresAndTellsTheCaller() throws Exception {
        // Opening the store named "themes" now throws RecordStoreNotFoundException with the name
        // as its message; that is a RecordStoreException, so the caller is expected to see it
        // unchanged.
        TestSupport.rms(0, "themes");
        try {
            SettingsForm.saveThemeData("Ocean", SettingsTest.class.getResourceAsStream("/Wood.res"));
            fail();
        } catch (RecordStoreException e) {
            assertEquals("themes", e.getMessage());
        }
        assertFalse(stores().contains("Ocean0"));

        // A fresh manager lets "themes" open again for the second failure case.
        TestSupport.rms();
        // the file cannot be read to its end
        final boolean[] closed = {false};
        // Wood.res is read to its end, then the next read throws. Closing a SequenceInputStream
        // closes its current stream, which is how closed[0] can become true.
        InputStream broken = new SequenceInputStream(SettingsTest.class.getResourceAsStream("/Wood.res"), new InputStream() {
            public int read() throws IOException {
                throw new IOException("card removed");
            }

            public void close() {
                closed[0] = true;
            }
        });
        try {
            SettingsForm.saveThemeData("Ocean", broken);
            fail();
        } catch (RecordStoreException e) {
            // The read failure must reach the caller as a RecordStoreException that carries the
            // IOException's message.
            assertTrue(e.getMessage().contains("card removed"));
        }
        assertFalse(stores().contains("Ocean0"));
        assertTrue(closed[0]);
    }

    @Test(timeout = 20000)
    public void aThemeThatFailsToLoadIsNotApplied() throws Exception {
        // Dialogs need the running MIDlet, which is started only once per JVM.
        TestSupport.app();
        TestSupport.rms();
        // Broken is registered, but its data is gone; Empty holds no theme
        RecordStore themes = RecordStore.openRecordStore("themes", true);
        // 7 is the length of "Broken0". This registers the name with no data store behind it.
        themes.addRecord("Broken0".getBytes(), 0, 7);
        themes.closeRecordStore();
        // Four zero bytes make a stored theme whose data holds no theme.
        SettingsForm.saveThemeData("Empty", new ByteArrayInputStream(new byte[4]));
        final SettingsForm form = new SettingsForm();
        for (final String name : new String[] {"Broken", "Empty"}) {
            // applyTheme shows a modal Error dialog that blocks until disposed, so it runs on its
            // own thread.
            Thread apply = new Thread(() -> SettingsForm.applyTheme(form, name));
            apply.start();
            // The loop polls every 20 ms. If the thread ends without a dialog, getShowing() is
            // null and the next line throws, failing the test.
            while (apply.isAlive() && Dialog.getShowing() == null) {
                Thread.sleep(20);
            }
            assertEquals("Error", Dialog.getShowing().getTitle());
            Dialog.getShowing().dispose();
            // Disposing releases the blocked thread, and the join lets it finish before the
            // selection is read.
            apply.join();
            // it stays selected, so Delete Theme reaches it
            assertEquals(name, SettingsForm.getSelectedTheme());
        }
    }

    @Test
    public void storedSettingsReadBack() throws Exception {
        TestSupport.rms();
        // nothing stored: this host has no 3D transitions, so the menu slides
        assertNotNull(SettingsForm.createMenuTransitions()[0]);
        // A stored 0 means no transition, so both entries are null.
        SettingsForm.storeRecord(new byte[] {0}, "menuTransition");
        assertNull(SettingsForm.createMenuTransitions()[0]);
        assertNull(SettingsForm.createMenuTransitions()[1]);
        SettingsForm.storeRecord(new byte[] {1}, "menuTransition");
        Page[] slide = SettingsForm.createMenuTransitions();
        // A stored 1 gives ItemFactory transitions for both directions.
        assertTrue(slide[0] instanceof ItemFactory && slide[1] instanceof ItemFactory);

        // Each option is one byte in its own store, read back as an int.
        SettingsForm.storeRecord(new byte[] {2}, "slidesTransition");
        SettingsForm.storeRecord(new byte[] {3}, "preview");
        SettingsForm.setImagesDir("file:///c/photos/");
        assertEquals(2, SettingsForm.getSlidesTransition());
        assertEquals(3, SettingsForm.getPreviewMode());
        assertEquals("file:///c/photos/", SettingsForm.getImagesDir());

        SettingsForm.setAdvertisingMode(false);
        SettingsForm.setMajiMobVersion((byte) 3);
        // stored() reads the raw record: false is written as 0 and true as 1.
        assertArrayEquals(new byte[] {0}, stored("advertisingMode"));
        assertArrayEquals(new byte[] {3}, stored("MajiMobVersion"));
        SettingsForm.setAdvertisingMode(true);
        // Setting the option again must leave a record holding the new value.
        assertArrayEquals(new byte[] {1}, stored("advertisingMode"));
    }
}
