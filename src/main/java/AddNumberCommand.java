/** Opens the number screen, whose number goes into the given invite list. */
final class AddNumberCommand extends MenuItem {

    private final ItemList inviteList;

    AddNumberCommand(AddressBookScreen screen, String name, Bitmap icon, ItemList inviteList) {
        super(name, icon);
        this.inviteList = inviteList;
    }

    public final void actionPerformed(ActionEvent event) {
        // The new object is not kept; it gets only the invite list.
        new Network(inviteList);
    }

}
