import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {
    /** Themes hold lcdui images, which need the emulator's device. */
    @BeforeClass
    public static void device() {
        TestSupport.device();
    }

    private static List stores() {
        return Arrays.asList(RecordStore.listRecordStores());
    }

    private static byte[] stored(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.enumerateRecords(null, null, false).nextRecord();
        store.closeRecordStore();
        return data;
    }

    @Test
    public void themeSpreadOverStoresLoadsBackWhole() throws Exception {
        // each store takes 1024 bytes, so Wood.res (about 3 KB) takes several
        TestSupport.rms(1024);
        SettingsForm.saveThemeData("Ocean", SettingsTest.class.getResourceAsStream("/Wood.res"));
        assertTrue(stores().contains("Ocean1"));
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
        themes.addRecord("selected=Ocean".getBytes(), 0, 14);
        themes.closeRecordStore();

        SettingsForm.deleteTheme(null, "Ocean");

        assertFalse(stores().contains("Ocean0"));
        assertTrue(stores().contains("Oak0"));
        assertEquals("Ocean", SettingsForm.getSelectedTheme());
        assertNotNull(SettingsForm.loadTheme("Oak"));
    }

    @Test
    public void storedSettingsReadBack() throws Exception {
        TestSupport.rms();
        // nothing stored: this host has no 3D transitions, so the menu slides
        assertNotNull(SettingsForm.createMenuTransitions()[0]);
        SettingsForm.storeRecord(new byte[] {0}, "menuTransition");
        assertNull(SettingsForm.createMenuTransitions()[0]);
        assertNull(SettingsForm.createMenuTransitions()[1]);
        SettingsForm.storeRecord(new byte[] {1}, "menuTransition");
        Page[] slide = SettingsForm.createMenuTransitions();
        assertTrue(slide[0] instanceof ItemFactory && slide[1] instanceof ItemFactory);

        SettingsForm.storeRecord(new byte[] {2}, "slidesTransition");
        SettingsForm.storeRecord(new byte[] {3}, "preview");
        SettingsForm.setImagesDir("file:///c/photos/");
        assertEquals(2, SettingsForm.getSlidesTransition());
        assertEquals(3, SettingsForm.getPreviewMode());
        assertEquals("file:///c/photos/", SettingsForm.getImagesDir());

        SettingsForm.setAdvertisingMode(false);
        SettingsForm.setMajiMobVersion((byte) 3);
        assertArrayEquals(new byte[] {0}, stored("advertisingMode"));
        assertArrayEquals(new byte[] {3}, stored("MajiMobVersion"));
        SettingsForm.setAdvertisingMode(true);
        assertArrayEquals(new byte[] {1}, stored("advertisingMode"));
    }
}
