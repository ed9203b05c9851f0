package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Plain stand-in for the device's address book (JSR-75 PIM), which this host lacks. The contacts
 * come from the UTF-8 text file named by the system property "pim.contacts", one a line:
 * "name;number". A line without ';' is a contact without a number; an empty name or number part
 * leaves that field out. A missing file gives an empty list.
 */
public final class PIM {
    public static final int CONTACT_LIST = 1;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * listType and mode are ignored; JSR-75 throws for an invalid list type or mode.
     */
    public PIMList openPIMList(int listType, int mode) throws IOException {
        Vector contacts = new Vector();
        String path = System.getProperty("pim.contacts");
        if (path != null && new File(path).isFile()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.trim().length() == 0)
                        continue;
                    int sep = line.indexOf(';');
                    String name = sep < 0 ? line : line.substring(0, sep);
                    String number = sep < 0 ? "" : line.substring(sep + 1);
                    contacts.addElement(new Contact(name.trim(), number.trim()));
                }
            } finally {
                in.close();
            }
        }
        return new PIMList(contacts);
    }
}
