final class SendCommandListener implements SelectionListener {

    private final TextInput messageField;
    private final ItemList contactList;

    SendCommandListener(Network network, TextInput messageField, ItemList contactList) {
        this.messageField = messageField;
        this.contactList = contactList;
    }

    public final void selectionChanged(int phoneNumber) {
        messageField.setText((String)contactList.getSelectedItem());
    }

}
