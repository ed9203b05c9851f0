/*
 * Lists the .res files of the images folder and lets the user pick one. The picked file's contents
 * are stored as a theme named after the file, and the settings form is rebuilt to list it. Any
 * failure shows the exception in an error dialog.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stores a theme from a .res file of the images folder, named after the file, and lists it.
 */
final class MoreThemesAction extends MenuItem {
    private final SettingsForm form;

    MoreThemesAction(SettingsForm form, String name) {
        super(name, null);
        this.form = form;
    }

    public final void actionPerformed(ActionEvent event) {
        String dir = LayoutPanel.getFolder();
        try {
            FileConnection folder = (FileConnection) Connector.open(dir, Connector.READ);
            Enumeration names = folder.list();
            folder.close();
            Vector files = new Vector();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.toLowerCase().endsWith(".res")) {
                    files.addElement(name);
                }
            }
            if (files.isEmpty()) {
                Dialog.show("More Themes", "No .res file in " + dir.substring(7), "Ok", null);
                return;
            }
            String file = ImagesDirAction.choose("More Themes", files);
            // A null choice ends here without storing anything.
            if (file == null) {
                return;
            }
            FileConnection theme = (FileConnection) Connector.open(dir + file, Connector.READ);
            // Every listed name ends in ".res", four characters, so "Ocean.res" is stored as
            // "Ocean". The connection is closed only after saveThemeData returns.
            SettingsForm.saveThemeData(file.substring(0, file.length() - 4), theme.openInputStream());
            theme.close();
            SettingsForm.rebuild(this.form);
        } catch (Exception e) {
            e.printStackTrace();
            Dialog.show("Error", "The theme could not be stored: " + e, "Ok", null);
        }
    }
}
