/**
 * On each selection change, writes the contact list's selected item, cast to String, into the
 * number field; a non-String item makes the cast throw.
 */
final class SendCommandListener implements SelectionListener {

    private final TextInput numberField;
    private final ItemList contactList;

    SendCommandListener(Network network, TextInput numberField, ItemList contactList) {
        this.numberField = numberField;
        this.contactList = contactList;
    }

    public final void selectionChanged(int index) {
        numberField.setText((String)contactList.getSelectedItem());
    }

}
