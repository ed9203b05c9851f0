package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/** Plain stand-in for the device's contact list (JSR-75 PIM); see PIM. */
public final class PIMList {
    private final Vector contacts;

    PIMList(Vector contacts) {
        this.contacts = contacts;
    }

    public Enumeration items() {
        return contacts.elements();
    }

    /** 105 is the formatted name, 115 the telephone number: the fields the stand-in holds. */
    public boolean isSupportedField(int field) {
        return field == 105 || field == 115;
    }
}
