/*
 * Talks to a photo server over HTTP. It uploads a local file block by block with retries, checks a
 * token, runs a login dialog that can loop through captcha prompts, and fetches album lists and
 * album picture strings. Every request is opened and closed through the ConnectionManager
 * singleton. Every request except auth sends the web directory from SettingsForm as the w
 * parameter, and a successful login stores a new one there. Upload and auth rethrow any failure
 * unchanged through sneakyThrow, while the two album calls print the failure and return null.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.TextField;

public final class AppContext {

	/**
	 * Eagerly created; the private constructor makes this the only instance.
	 */
	private static AppContext instance = new AppContext();

	private AppContext() {
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static void uploadFile(String picturePath, Photo picture) {
		try {
			System.out.println("uploading ");

			FileConnection fileConnection = (FileConnection) Connector.open(picturePath,
					Connector.READ);
			// The full size is read before any block is sent so that progress can be a percentage
			// of the whole file.
			long totalfileSize = fileConnection.fileSize();
			InputStream fileInputStream = fileConnection.openDataInputStream();

			int sentBytes = 0;
			int bufferSize = 8 * 1024;
			HttpConnection conn = null;
			DataOutputStream dos = null;
			DataInputStream dis = null;
			byte[] buffer = new byte[bufferSize];

			int receivedByteCount = -1;
			while ((receivedByteCount = fileInputStream.read(buffer)) > -1) {

				// Sums signed bytes, so values above 127 count as negative: bytes 0x01 and 0xFF
				// give 1 + (-1) = 0.
				long checksum = 0;
				for (int i = 0; i < receivedByteCount; i++) {
					checksum += buffer[i];
				}
				System.out.println("checksum " + checksum);
				String data = null;
				boolean retry;
				// each block is resent until the server accepts it
				do {
					try {
						conn = ConnectionManager.getInstance().openConnection(
								"http://photos.example/PhotoServer/PhotoServlet?m=upload&file=block&w="
										+ SettingsForm.getWebDirectory());
						dos = conn.openDataOutputStream();
						// Each block request body is an int length, then a long checksum, then
						// that many raw bytes. The server answers with one UTF string.
						dos.writeInt(receivedByteCount);
						dos.writeLong(checksum);
						dos.write(buffer, 0, receivedByteCount);
						dis = conn.openDataInputStream();
						data = dis.readUTF();
						// Only the exact reply fail repeats the block; any other reply counts as
						// accepted.
						retry = data.equals("fail");
					} catch (IOException e1) {
						e1.printStackTrace();
						// A network error also sends the same block again, on a fresh connection.
						retry = true;
					} finally {
						if (dos != null) {
							dos.close();
						}
						if (dis != null) {
							dis.close();
						}
						ConnectionManager.getInstance().closeConnection(conn);
					}
				} while (retry);
				sentBytes += receivedByteCount;
				// Worked example: 16384 bytes sent of 40000 gives 1638400 / 40000 = 40.96, cast
				// down to 40. An empty file never enters the loop, so there is no division by
				// zero.
				int percent = (int) (((sentBytes) * 100.0f) / totalfileSize);
				picture.setProgress((byte) percent);
			}

			// After the last block, a separate finish request must answer ok, or the upload fails.
			conn = ConnectionManager
					.getInstance()
					.openConnection("http://photos.example/PhotoServer/PhotoServlet?m=upload&file=finish&w="
							+ SettingsForm.getWebDirectory());
			dis = conn.openDataInputStream();
			String data = dis.readUTF();
			dis.close();
			ConnectionManager.getInstance().closeConnection(conn);

			fileInputStream.close();
			fileConnection.close();

			if (!data.equals("ok")) {
				throw new RuntimeException("failed");
			}
		} catch (Throwable t) {
			// Rethrows the original Throwable, including the RuntimeException above, without
			// wrapping it, so callers can receive checked IOExceptions.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The token is URL-encoded into the query. Only the reply ok yields true.
	 */
	public static boolean authenticate(String token) {
		try {
			HttpConnection conn = ConnectionManager.getInstance().openConnection(
					"http://photos.example/PhotoServer/PhotoServlet?m=auth&token="
							+ ConnectionManager.encodeUrl(token));
			DataInputStream dis = conn.openDataInputStream();
			String data = dis.readUTF();
			dis.close();
			ConnectionManager.getInstance().closeConnection(conn);
			if (data.equals("ok")) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final boolean showLoginDialog(Bitmap captcha) {
		Dialog paneSettings = new Dialog("Login");
		// Passing 2 makes BoxLayout stack the dialog's rows top to bottom; the label/field panels
		// below pass 1 to sit side by side.
		paneSettings.setLayout(new BoxLayout(2));

		RadioButton picasa = new RadioButton("Picasa");
		RadioButton flickr = new RadioButton("Flickr");

		RadioGroup cb = new RadioGroup();
		cb.add(picasa);
		paneSettings.add(picasa);
		cb.add(flickr);
		paneSettings.add(flickr);

		final ItemView itemPassword = new ItemView("Password");
		ItemView itemUser = new ItemView("User");
		// Gives the user label the password label's width so both text fields line up.
		itemUser.setPreferredWidth(itemPassword.getPreferredWidth());
		itemUser.getStyle().setBgTransparency(150, false);
		Viewer tfUser = new Viewer();
		tfUser.setText(SettingsForm.getWebUser());
		Panel panelUser = new Panel(new BoxLayout(1));
		panelUser.add(itemUser);
		panelUser.add(tfUser);
		paneSettings.add(panelUser);

		itemPassword.getStyle().setBgTransparency(150, false);
		final Viewer tfPassword = new Viewer();
		tfPassword.setConstraint(TextField.PASSWORD);
		tfPassword.setText(SettingsForm.getWebPass());
		Panel panelPass = new Panel(new BoxLayout(1));
		panelPass.add(itemPassword);
		panelPass.add(tfPassword);
		paneSettings.add(panelPass);

		Viewer tfCaptcha = null;
		// Captcha widgets appear only when a captcha bitmap was passed in, which happens on a
		// retry after a failed login.
		if (captcha != null) {
			ItemView itemCaptcha = new ItemView(captcha);
			ItemView itemText = new ItemView("Enter digits");
			tfCaptcha = new Viewer();

			Panel panelText = new Panel(new BoxLayout(1));
			panelText.add(itemText);
			panelText.add(tfCaptcha);

			paneSettings.add(itemCaptcha);
			paneSettings.add(panelText);
		}
		paneSettings.addCommand(new MenuItem("Login", MajiPicMidlet.getIcon("connect.png")));
		paneSettings.addCommand(new MenuItem("Cancel", MajiPicMidlet.getIcon("cancel.png")));
		// Picking Picasa enables the password field and label, and picking Flickr disables them.
		picasa.setActionHandler(new EnableAction(this, tfPassword, itemPassword));
		flickr.setActionHandler(new DisableAction(this, tfPassword, itemPassword));
		// A stored flickr directory preselects Flickr and disables the password inputs up front,
		// because setSelected here does not go through the action handlers.
		if (SettingsForm.getWebDirectory().equals("flickr")) {
			cb.setSelected(flickr);
			tfPassword.setEnabled(false);
			itemPassword.setEnabled(false);
		} else {
			cb.setSelected(picasa);
		}

		MenuItem cmd = paneSettings.showPacked("Center", true);
		// The chosen command is told apart by name; any command other than Cancel attempts the
		// login.
		if (cmd.getCommandName().equals("Cancel")) {
			return false;
		} else {
			String user = tfUser.getText();
			String password = tfPassword.getText();
			String webDir = picasa.isSelected() ? "picasa" : "flickr";

			// Without a captcha field, an empty captcha value is still sent.
			String captchaInput = "";
			if (tfCaptcha != null) {
				captchaInput = tfCaptcha.getText();
			}
			String url = "http://photos.example/PhotoServer/PhotoServlet?m=login&w="
					+ webDir + "&u=" + ConnectionManager.encodeUrl(user) + "&pass="
					+ ConnectionManager.encodeUrl(password) + "&captcha="
					+ ConnectionManager.encodeUrl(captchaInput);
			// One-element arrays act as out-parameters that CaptchaFetcher fills with the captcha
			// flag and bitmap.
			boolean[] showCaptcha = new boolean[1];
			Bitmap[] bitmaps = new Bitmap[1];
			boolean captchaInvoked = MajiPicMidlet.invokeTask(new CaptchaFetcher(this, url,
					showCaptcha, bitmaps));
			// Either signal counts as a failed login. Try Again reopens this dialog recursively
			// with the fetched bitmap, and Later returns false.
			if (showCaptcha[0] || captchaInvoked) {
				boolean yes = Dialog.show("Login Failed", "Please try again", "Try Again", "Later");
				if (!yes) {
					return false;
				}
				return showLoginDialog(bitmaps[0]);
			} else {
				SettingsForm.setWebUser(user);
				if (webDir.equals("picasa")) {
					SettingsForm.setWebPass(password);
				} else {
					SettingsForm.setWebPass("");
				}
				SettingsForm.setWebDirectory(webDir);
			}
			return true;
		}

	}

	public static ListEntry[] getAlbums() {

		HttpConnection conn = null;
		DataInputStream dis = null;
		try {
			conn = ConnectionManager.getInstance().openConnection(
					"http://photos.example/PhotoServer/PhotoServlet?m=albums&w="
							+ SettingsForm.getWebDirectory());

			dis = conn.openDataInputStream();
			// The reply is an int count followed by that many ListEntry records. Each entry reads
			// its own fields from the stream.
			int len = dis.readInt();
			ListEntry[] alb = new ListEntry[len];
			for (int i = 0; i < len; i++) {
				alb[i] = new ListEntry();
				alb[i].read(dis);
			}
			dis.close();
			ConnectionManager.getInstance().closeConnection(conn);
			return alb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public static String[] getAlbumPictures(String id, boolean smallSize) {

		DataInputStream dis = null;
		try {
			HttpConnection conn = ConnectionManager.getInstance().openConnection(
					"http://photos.example/PhotoServer/PhotoServlet?m=albumpics&albumid="
							+ id + "&w=" + SettingsForm.getWebDirectory() + "&thumb=" + smallSize);

			dis = conn.openDataInputStream();
			int len = dis.readInt();

			String[] pics = new String[len];
			for (int i = 0; i < len; i++) {
				pics[i] = dis.readUTF();
			}
			dis.close();
			ConnectionManager.getInstance().closeConnection(conn);
			return pics;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T do nothing at run time, so the same object is thrown. The
		// RuntimeException return type only lets callers write throw before the call.
		throw (T) thrown;
	}
}
