import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The grid of the images screen: one cell for each image file of the images folder.
 */
final class LayoutPanel extends Panel {

    /** The stored images folder, or the first root when none is stored. */
    static String getFolder() {
        String dir = SettingsForm.getImagesDir();
        // When no folder is stored, the first root is used. With no roots at all, nextElement
        // throws NoSuchElementException.
        return dir.length() > 0 ? dir : "file:///" + FileSystemRegistry.listRoots().nextElement();
    }

    /** Lists the image files of the images folder; each cell shows the file name and waits for its thumbnail. */
    static void reloadItems(LayoutPanel panel) {
        String dir = getFolder();
        FileConnection folder = null;
        try {
            folder = (FileConnection) Connector.open(dir, Connector.READ);
            Enumeration names = folder.list();
            // The cells change under the same monitor that LoadTask holds while it sets an icon.
            // If open or list fails, the panel keeps its old cells.
            synchronized (DecoderHub.getMonitor()) {
                panel.clearItems();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    String lower = name.toLowerCase();
                    // The extension test ignores case, so ".JPG" matches too.
                    if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                        ItemView cell = new ItemView(name);
                        cell.setIcon(MajiPicMidlet.getIcon("wait.ani"));
                        // The file URL is dir plus name, so the folder string has to end with a
                        // slash.
                        cell.putProperty("image", dir + name);
                        cell.setFocusable(true);
                        panel.add(cell);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (folder != null) {
                    folder.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
