/** Redraws the invite list when its selection, the contact Send goes to, moves. */
final class ContactListListener implements SelectionListener {

    private final ItemList contactList;

    ContactListListener(AddressBookScreen screen, ItemList contactList) {
        this.contactList = contactList;
    }

    public final void selectionChanged(int index) {
        // Repaints the whole list; the new index itself is not needed.
        contactList.repaint();
    }

}
