import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lets the user choose the images folder among the folders of the roots; it is stored with its
 * file:// prefix and shown without.
 */
final class ImagesDirAction implements ActionHandler {
    private final PhotoItem photoItem;

    ImagesDirAction(SettingsForm form, PhotoItem photoItem) {
        this.photoItem = photoItem;
    }

    public final void actionPerformed(ActionEvent event) {
        Vector folders = new Vector();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            addFolders(folders, "file:///" + roots.nextElement());
        }
        String chosen = choose("Images dir", folders);
        if (chosen != null) {
            SettingsForm.setImagesDir("file://" + chosen);
            this.photoItem.setPath(chosen);
        }
    }

    /** Adds the folder, shown without its file:// prefix, and then the folders inside it. */
    private static void addFolders(Vector folders, String url) {
        folders.addElement(url.substring(7));
        try {
            FileConnection folder = (FileConnection) Connector.open(url, Connector.READ);
            Enumeration names = folder.list();
            folder.close();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                // FileConnection.list marks folders with a trailing "/". The recursion walks the
                // whole tree of each root.
                if (name.endsWith("/")) {
                    addFolders(folders, url + name);
                }
            }
        } catch (IOException e) {
            // A folder that cannot be read stays in the list, but its subfolders are left out.
            e.printStackTrace();
        }
    }

    /** Shows the names in a list; the one chosen, or null when cancelled. */
    static String choose(String title, Vector names) {
        Dialog dialog = new Dialog(title);
        dialog.setLayout(new BoxLayout(2));
        ItemList list = new ItemList(names);
        dialog.add(list);
        MenuItem choose = new MenuItem("Choose", null);
        dialog.addCommand(choose);
        dialog.addCommand(new MenuItem("Cancel", null));
        // Only the Choose item returns a name; any other way of closing gives null.
        return dialog.showPacked("Center", true) == choose ? (String) list.getSelectedItem() : null;
    }
}
