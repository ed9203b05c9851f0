/** The invite screen's Back: returns to the form it was opened from. */
final class BackCommand extends MenuItem {

    private final Form previous;

    BackCommand(AddressBookScreen screen, String name, Bitmap icon, Form previous) {
        super(name, icon);
        this.previous = previous;
    }

    public final void actionPerformed(ActionEvent event) {
        // Shows the form given at construction, whatever is current now.
        previous.show();
    }

}
