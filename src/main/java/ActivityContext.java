// The upload screen, shown over the current form: the progress of uploading one image of the images
// screen, given by its store key (ImageStore.getStore), while PhotoUploadTask sends it on its own thread.
final class ActivityContext extends Form {
	private final Object storeKey;

	ActivityContext(Object storeKey) {
		super("Upload");
		this.storeKey = storeKey;
		// the progress row takes the whole width, so its text has room to grow
		setLayout(new BoxLayout(2));
		Photo photo = new Photo();
		add(photo);
		// Read before show(), so Back returns to the form this screen covers.
		addCommand(new BackCommand(null, "Back", MajiPicMidlet.getIcon("bck.png"), Display.getInstance().getCurrent()));
		show();
		// Started after show(), so the upload reports into a screen that is already current.
		new Thread(new PhotoUploadTask(this, new StringBuffer(SettingsForm.getWebUser()), photo)).start();
	}

	static Object getStoreKey(ActivityContext context) {
		return context.storeKey;
	}
}
