/**
 * Goes back from a form to the images screen; coming from the settings, the screen takes the
 * stored preview mode and images folder again.
 */
final class BackAction extends MenuItem {
    private final Form form;

    BackAction(Form form, String name, Bitmap icon) {
        super(name, icon);
        this.form = form;
    }

    public final void actionPerformed(ActionEvent event) {
        ImageStore images = MajiPicMidlet.getImageStore();
        images.show();
        if (this.form instanceof SettingsForm) {
            // Only leaving the settings reloads, which takes up the stored preview mode and images
            // folder again.
            images.reload();
        }
    }
}
