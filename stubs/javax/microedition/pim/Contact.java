package javax.microedition.pim;

/** Plain stand-in for one address book entry (JSR-75 PIM): field 105 the name, 115 the number; see PIM. */
public final class Contact {
    private final String name;
    private final String number;

    Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public int countValues(int field) {
        String value = value(field);
        return value == null || value.length() == 0 ? 0 : 1;
    }

    public String getString(int field, int index) {
        if (index < 0 || index >= countValues(field))
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        return value(field);
    }

    private String value(int field) {
        // Other fields read empty; JSR-75 rejects unknown fields.
        return field == 105 ? name : field == 115 ? number : null;
    }
}
