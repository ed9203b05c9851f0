import java.util.Hashtable;

/**
 * The images screen: a grid of the images of the images folder, laid out as the stored preview
 * mode says, with the app's commands.
 */
final class ImageStore extends Form {
    // rows and columns of the preview modes 4x4, 4x3, 3x3 and 2x2
    private static final int[] ROWS = {4, 4, 3, 2};
    /**
     * Both arrays are indexed by the stored preview mode, which must therefore be 0 to 3.
     */
    private static final int[] COLUMNS = {4, 3, 3, 2};
    private final MajiPicMidlet midlet;
    private final LayoutPanel images = new LayoutPanel();

    ImageStore(MajiPicMidlet midlet) {
        super("MajiPic");
        this.midlet = midlet;
        setScrollable(false);
        setLayout(new Layout());
        add("Center", images);
        addCommand(new LoadMenuItem(this, "Load", null));
        addCommand(new DeleteImageMenuItem(this, "Delete", null));
        addCommand(new Command(this, "Upload", null));
        addCommand(new Command(this, "Slides", null));
        addCommand(new Command(this, "Albums", null));
        addCommand(new Command(this, "Invite", MajiPicMidlet.getIcon("tell.png")));
        addCommand(new Command(this, "Settings", null));
        addCommand(new Command(this, "Login", MajiPicMidlet.getIcon("connect.png")));
        addCommand(new Command(this, "Exit", MajiPicMidlet.getIcon("cancel.png")));
    }

    /** Lays the grid out as the stored preview mode says and lists the images folder again. */
    void reload() {
        int mode = SettingsForm.getPreviewMode();
        // A new layout is set on every reload, so a changed preview mode takes effect.
        images.setLayout(new Message(ROWS[mode], COLUMNS[mode]));
        DecoderHub.start(new ItemTask(images), this, null);
    }

    static LayoutPanel getImages(ImageStore store) {
        return store.images;
    }

    /** The focused image cell, or null. */
    static Item getSelected(ImageStore store) {
        return store.getFocused();
    }

    /** The properties of the image whose key (its cell) is given: "image" is its file URL. */
    static Hashtable getStore(Object key) {
        Hashtable store = new Hashtable();
        // The key must be an Item. The table is new on each call, so changes to it do not reach
        // the cell.
        store.put("image", ((Item) key).getProperty("image"));
        return store;
    }

    /** The screen's commands other than Load and Delete. */
    private static final class Command extends MenuItem {
        private final ImageStore store;

        Command(ImageStore store, String name, Bitmap icon) {
            super(name, icon);
            this.store = store;
        }

        public void actionPerformed(ActionEvent event) {
            // The commands are matched by name, so these strings must equal the ones given to the
            // constructor. Any name not matched here, Exit among them, ends the app.
            String name = getCommandName();
            Item selected = getSelected(store);
            if (name.equals("Upload")) {
                // Upload does nothing when no cell has focus.
                if (selected != null) {
                    new ActivityContext(selected);
                }
            } else if (name.equals("Slides")) {
                new Slides(store).run();
            } else if (name.equals("Albums")) {
                new AlbumsScreen();
            } else if (name.equals("Invite")) {
                new AddressBookScreen(store);
            } else if (name.equals("Settings")) {
                new SettingsForm().show();
            } else if (name.equals("Login")) {
                AppContext.getInstance().showLoginDialog(null);
            } else {
                // Under MIDP, notifyDestroyed does not call destroyApp, so destroyApp is called
                // first.
                store.midlet.destroyApp(true);
                store.midlet.notifyDestroyed();
            }
        }
    }
}
