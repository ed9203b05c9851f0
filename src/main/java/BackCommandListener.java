/**
 * Menu item whose action calls Network.goBack on the Network it was built with.
 */
final class BackCommandListener extends MenuItem {

    private final Network owner;

    BackCommandListener(Network owner, String label, Bitmap icon) {
        super(label, icon);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        Network.goBack(owner);
    }

}
