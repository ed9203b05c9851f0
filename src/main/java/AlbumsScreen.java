/*
 * Fills an ItemList with AppContext's albums and handles the list's action itself. Choosing an
 * album downloads each of its picture URLs in turn through ConnectionManager, decodes each into an
 * ItemView on a new scrollable form, and shows that form only after every download has ended.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

// The web service's albums, shown over the current form; choosing one shows its pictures.
final class AlbumsScreen extends Form implements ActionHandler {
	private final ItemList list;

	AlbumsScreen() {
		super("Albums");
		setLayout(new Layout());
		Vector albums = new Vector();
		ListEntry[] entries = AppContext.getAlbums();
		// A null array leaves the list empty.
		for (int i = 0; entries != null && i < entries.length; i++) {
			albums.addElement(entries[i]);
		}
		list = new ItemList(albums);
		list.setRenderer(new AlbumItemRenderer(null));
		list.setActionHandler(this);
		add("Center", list);
		addCommand(new BackCommand(null, "Back", MajiPicMidlet.getIcon("bck.png"), Display.getInstance().getCurrent()));
		show();
	}

	public final void actionPerformed(ActionEvent event) {
		ListEntry album = (ListEntry) list.getSelectedItem();
		Form pictures = new Form(album.title);
		pictures.setScrollable(true);
		String[] urls = AppContext.getAlbumPictures(album.id, true);
		for (int i = 0; urls != null && i < urls.length; i++) {
			HttpConnection conn = null;
			try {
				conn = ConnectionManager.getInstance().openConnection(urls[i]);
				InputStream in = conn.openInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				// read returns -1 at the end of the stream, so all the bytes are buffered before
				// the image is decoded.
				while ((n = in.read(buffer)) > -1) {
					data.write(buffer, 0, n);
				}
				in.close();
				byte[] bytes = data.toByteArray();
				pictures.add(new ItemView(Bitmap.createImage(bytes, 0, bytes.length)));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ConnectionManager.getInstance().closeConnection(conn);
			}
		}
		// Back on the pictures form returns to this albums screen.
		pictures.addCommand(new BackCommand(null, "Back", MajiPicMidlet.getIcon("bck.png"), this));
		pictures.show();
	}
}
