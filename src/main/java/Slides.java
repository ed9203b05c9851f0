import java.util.Random;

/**
 * The slide show: the images of the images screen one after another, each moved in as the stored
 * slides mode says (Random, Slide or None), until the last or until Back is chosen.
 */
final class Slides implements Runnable {
    /**
     * Each slide stays three seconds.
     */
    private static final int SHOW_MS = 3000;
    private final ImageStore store;

    Slides(ImageStore store) {
        this.store = store;
    }

    public final void run() {
        LayoutPanel images = ImageStore.getImages(this.store);
        // Read once, so a mode change during the show applies to the next show.
        int mode = SettingsForm.getSlidesTransition();
        Random random = new Random();
        // shown is the form this show last put up; another current form means Back was chosen.
        Form shown = Display.getInstance().getCurrent();
        for (int i = 0; i < images.getComponentCount(); i++) {
            ItemView cell = (ItemView) images.getComponentAt(i);
            // Decoding takes time, so the check for Back comes after it.
            Bitmap picture = LoadTask.decode((String) cell.getProperty("image"), images.getWidth(), images.getHeight());
            // Back shows another form: the show ends there
            if (Display.getInstance().getCurrent() != shown) {
                return;
            }
            // An image that cannot be decoded is skipped without a pause.
            if (picture != null) {
                Form slide = new Form(cell.getText());
                slide.setScrollable(false);
                slide.setLayout(new Layout());
                slide.add("Center", new ItemView(picture));
                slide.addCommand(new BackAction(slide, "Back", MajiPicMidlet.getIcon("bck.png")));
                Display.getInstance().setCurrent(slide, transition(mode, random));
                shown = slide;
                try {
                    Thread.sleep(SHOW_MS);
                } catch (InterruptedException e) {
                    // An interrupt ends the show without returning to the images screen.
                    return;
                }
            }
        }
        // The images screen comes back only if the last slide is still up.
        if (Display.getInstance().getCurrent() == shown) {
            this.store.show();
        }
    }

    /** Slide (1) slides, None (2) gives null; Random (0) picks a slide, a fade or a drawer. */
    private static Page transition(int mode, Random random) {
        // Random picks 0, 1 or 2 equally; Slide maps to 0, None and any other mode to -1, which
        // gives null.
        int kind = mode == 0 ? random.nextInt(3) : mode == 1 ? 0 : -1;
        if (kind == 0) {
            return ItemFactory.create(1, true, 500, false);
        }
        if (kind == 1) {
            return ItemFactory.createDefault(500);
        }
        return kind == 2 ? ItemFactory.create(0, true, 500, false) : null;
    }
}
