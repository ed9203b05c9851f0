/*
 * Builds a photos folder holding a PNG, a progressive JPEG, a three-byte c.jpg and a subfolder
 * with one PNG, then shows the first screen and checks listing, thumbnail loading and deletion.
 * The tests share one screen and run in name order, so the listing test sees the top folder before
 * the deletion test switches to one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The MIDlet run in the emulator's headless mode. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppTest {
    private static File photos;
    private static ImageStore store;

    @BeforeClass
    public static void startMidlet() throws Exception {
        photos = TestSupport.app();
        new File(photos, "one").mkdirs();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", new File(photos, "a.png"));
        ImageIO.write(image, "png", new File(photos, "one/only.png"));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
        ImageOutputStream out = ImageIO.createImageOutputStream(new File(photos, "b.jpg"));
        writer.setOutput(out);
        writer.write(null, new IIOImage(image, null, null), param);
        out.close();
        // Three bytes that are no image, to show how a broken file is listed.
        Files.write(new File(photos, "c.jpg").toPath(), new byte[] {1, 2, 3});
        store = (ImageStore) TestSupport.firstScreen;
        store.show();
        // Reloading after show fills the grid from the folder; the tests wait for it with
        // awaitImages.
        store.reload();
    }

    /** Waits until the grid lists count images and the screen has been laid out again. */
    private static LayoutPanel awaitImages(int count) throws InterruptedException {
        LayoutPanel images = ImageStore.getImages(store);
        // Polls up to 100 times, 100 ms apart, about ten seconds; the first cell being selected
        // marks the relayout.
        for (int i = 0; i < 100; i++) {
            if (images.getComponentCount() == count && ImageStore.getSelected(store) == images.getComponentAt(0)) {
                return images;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("images not listed");
    }

    private static ItemView cell(LayoutPanel images, String name) {
        for (int i = 0; i < images.getComponentCount(); i++) {
            if (((ItemView) images.getComponentAt(i)).getText().equals(name)) {
                return (ItemView) images.getComponentAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void imagesScreenListsAndLoadsThumbnails() throws Exception {
        LayoutPanel images = awaitImages(3);
        // Before loading, the cell's icon is animated; after LoadTask it is a still thumbnail
        // inside the cell.
        assertTrue(cell(images, "a.png").getIcon().isAnimated());

        // Runs on the test thread, so every thumbnail is loaded before the assertions.
        new LoadTask(new LoadMenuItem(store, "Load", null)).run();

        ItemView png = cell(images, "a.png");
        assertFalse(png.getIcon().isAnimated());
        assertTrue(png.getIcon().getWidth() <= png.getWidth() && png.getIcon().getHeight() <= png.getHeight());
        assertNotNull(cell(images, "b.jpg").getIcon());
        // a broken file keeps only its name
        assertNull(cell(images, "c.jpg").getIcon());
    }

    @Test
    public void onlyImageIsDeleted() throws Exception {
        SettingsForm.setImagesDir("file:///photos/one/");
        store.reload();
        awaitImages(1);

        // Deletes the selected image, the first and only cell, removing both the file and the
        // cell.
        new DeleteImageMenuItem(store, "Delete", null).actionPerformed(new ActionEvent(store));

        assertFalse(new File(photos, "one/only.png").exists());
        assertEquals(0, ImageStore.getImages(store).getComponentCount());
    }
}
