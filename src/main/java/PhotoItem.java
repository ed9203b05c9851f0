/**
 * A button showing a folder path; FIRE runs its action handler, which chooses the folder.
 */
public class PhotoItem extends ItemView {
	public PhotoItem(String path) {
		super(path);
		// Focusable so it can receive FIRE.
		setFocusable(true);
	}

	public void setPath(String path) {
		// Only the shown text changes.
		setText(path);
	}
}
