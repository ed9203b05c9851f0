/*
 * Runs the app's web service calls against a photo server started as a separate Java process on a
 * free loopback port, with a temporary folder of albums and accounts. A loopback proxy forwards
 * every request to that server and can corrupt upload bodies. The http.proxyHost and
 * http.proxyPort properties are set before the MIDlet starts, so its requests to photos.example
 * reach the proxy. Every test shares one server, so sign-ins and uploaded files persist from test
 * to test. The helpers log in, wait for dialogs and drive an upload, and the tests then check the
 * server's folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.io.HttpConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The web service jobs against the stand-in stubs/PhotoServer.java, run as its own process. The app
 * reaches it through a proxy of the test's own, which can spoil the next upload blocks.
 */
public class WebServiceTest {
	/**
	 * The server's data folder: accounts, albums, upload parts and invites.
	 */
	private static File folder;
	/**
	 * The MIDlet's images folder, seen by the app as the file root photos/.
	 */
	private static File photos;
	private static Process server;
	private static HttpServer proxy;
	/**
	 * How many more request bodies the proxy will corrupt; each corrupted body lowers it by one.
	 */
	private static int spoil;

	@BeforeClass
	public static void start() throws Exception {
		folder = Files.createTempDirectory("photoserver").toFile();
		new File(folder, "albums/Trip").mkdirs();
		// Each line is "service user password". The third user's + and & would break a query
		// string unless URL-encoded.
		Files.write(new File(folder, "accounts.txt").toPath(), "picasa ann secret\npicasa bo pw\npicasa cy+1@mail.example p&w\n".getBytes());
		// Binding port 0 makes the system pick a free port, which is then released for the server
		// to bind.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		// Starts the server with this JVM's java launcher in source-file mode and sends its output
		// to server.log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PhotoServer.java", "" + port,
				folder.getPath()).redirectErrorStream(true).redirectOutput(new File(folder, "server.log")).start();
		// Waits up to 300 tries of 100 ms for the port to accept a connection. If it never does,
		// setup continues and the tests fail later.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket(InetAddress.getLoopbackAddress(), port).close();
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			byte[] body = read(ex.getRequestBody());
			// An upload block body starts with a 4-byte length and an 8-byte checksum, so byte 12
			// is the first data byte. Changing it moves the byte sum off the checksum and the
			// server rejects that block.
			if (body.length > 12 && spoil > 0) {
				spoil--;
				body[12]++;
			}
			// The request is rebuilt for the server's real port. NO_PROXY is needed because the
			// system-wide proxy properties would otherwise send this forward back to the proxy.
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port
					+ ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery()).openConnection(Proxy.NO_PROXY);
			// Only requests that carry a body are sent on with one, since setDoOutput turns the
			// forward into a POST.
			if (body.length > 0) {
				conn.setDoOutput(true);
				conn.getOutputStream().write(body);
			}
			byte[] answer = read(conn.getInputStream());
			// The server's answer is passed back with status 200 and its exact length.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		proxy.start();
		// These must be set before TestSupport.app starts the MIDlet, so the app's connections go
		// through the proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
		photos = TestSupport.app();
	}

	@AfterClass
	public static void stop() {
		proxy.stop(0);
		server.destroy();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Reads one byte at a time until -1, then closes the stream.
		for (int b; (b = in.read()) > -1;) {
			data.write(b);
		}
		in.close();
		return data.toByteArray();
	}

	/** Runs the login request as AppContext.showLoginDialog does; true when it failed. */
	private static boolean login(String user, String pass, boolean[] captcha, Bitmap[] image) {
		// The host is never resolved, because the proxy receives the full URL.
		return MajiPicMidlet.invokeTask(new CaptchaFetcher(AppContext.getInstance(),
				"http://photos.example/PhotoServer/PhotoServlet?m=login&w=picasa&u=" + user + "&pass=" + pass + "&captcha=",
				captcha, image));
	}

	private static Dialog awaitDialog(String title) throws InterruptedException {
		// There is no timeout of its own; it relies on each test's timeout.
		while (Dialog.getShowing() == null || !Dialog.getShowing().getTitle().equals(title)) {
			Thread.sleep(20);
		}
		return Dialog.getShowing();
	}

	/** Types the user and password into the login dialog and chooses Login. */
	private static void answerLogin(Dialog login, String user, String pass) {
		((Viewer) ((Panel) login.getComponentAt(2)).getComponentAt(1)).setText(user);
		((Viewer) ((Panel) login.getComponentAt(3)).getComponentAt(1)).setText(pass);
		// softKey(true) chooses Login.
		login.softKey(true);
	}

	/** Uploads the image through the upload screen with the token stored; the new picture, or null. */
	private static File upload(byte[] image, String token, boolean fails) throws Exception {
		File file = new File(photos, "up.jpg");
		Files.write(file.toPath(), image);
		ItemView cell = new ItemView("up");
		cell.putProperty("image", "file:///photos/up.jpg");
		File uploads = new File(folder, "albums/Uploads");
		uploads.mkdirs();
		// The existing uploads are remembered so that only the file this call creates is returned.
		List<File> before = Arrays.asList(uploads.listFiles());
		SettingsForm.setWebUser(token);
		// Creating the ActivityContext for the cell starts the upload.
		new ActivityContext(cell);
		if (fails) {
			// A failed upload is expected to show two Error dialogs in turn, each disposed before
			// the next is awaited.
			awaitDialog("Error").dispose();
			awaitDialog("Error").dispose();
		}
		// Waits up to 100 tries of 100 ms for a new file to appear, and only when success is
		// expected.
		for (int i = 0; !fails && i < 100 && uploads.listFiles().length == before.size(); i++) {
			Thread.sleep(100);
		}
		file.delete();
		for (File f : uploads.listFiles()) {
			if (!before.contains(f)) {
				return f;
			}
		}
		return null;
	}

	@Test(timeout = 30000)
	public void goodLoginSignsIn() {
		boolean[] captcha = new boolean[1];
		// The check asks the server whether "bo" is signed in; the login must change the answer.
		assertFalse(AppContext.authenticate("bo"));
		assertFalse(login("bo", "pw", captcha, new Bitmap[1]));
		assertFalse(captcha[0]);
		assertTrue(AppContext.authenticate("bo"));
		// The server fails a user who has no line in accounts.txt.
		assertTrue("an unknown user fails", login("zed", "pw", captcha, new Bitmap[1]));
	}

	@Test(timeout = 30000)
	public void loginDialogStoresWhatWasTypedAndACancelledRetryIsNoLogin() throws Exception {
		final boolean[] signedIn = new boolean[1];
		// showLoginDialog blocks until the dialog closes, so it runs apart from the test thread.
		Thread login = new Thread(() -> signedIn[0] = AppContext.getInstance().showLoginDialog(null));
		login.start();
		// The + and & must be encoded on the way, or the server would decode + as a space and
		// split at &.
		answerLogin(awaitDialog("Login"), "cy+1@mail.example", "p&w");
		login.join();
		assertTrue(signedIn[0]);
		assertEquals("cy+1@mail.example", SettingsForm.getWebUser());
		assertEquals("p&w", SettingsForm.getWebPass());
		assertTrue("the stored user is the upload's token", AppContext.authenticate(SettingsForm.getWebUser()));

		login = new Thread(() -> signedIn[0] = AppContext.getInstance().showLoginDialog(null));
		login.start();
		// A wrong password shows Login Failed; confirming it brings the login dialog back, and
		// cancelling it ends the dialog with false.
		answerLogin(awaitDialog("Login"), "cy+1@mail.example", "wrong");
		awaitDialog("Login Failed").softKey(true);
		awaitDialog("Login").softKey(false);
		login.join();
		assertFalse(signedIn[0]);
	}

	@Test(timeout = 30000)
	public void badPasswordAsksACaptchaThatTheNextLoginMustCarry() {
		boolean[] captcha = new boolean[1];
		Bitmap[] image = new Bitmap[1];
		// A wrong password is not a failure but a captcha. Its image is the server's 100 by 32
		// PNG.
		assertFalse(login("ann", "wrong", captcha, image));
		assertTrue(captcha[0]);
		assertEquals(100, image[0].getWidth());
		captcha[0] = false;
		// The right password with an empty captcha still gets a new captcha, because the digits
		// asked for last time must be sent back.
		assertFalse(login("ann", "secret", captcha, image));
		assertTrue(captcha[0]);
		assertFalse(AppContext.authenticate("ann"));
	}

	@Test(timeout = 30000)
	public void listsAlbumsAndTheirPicturesAsImages() throws Exception {
		// 200 by 100 scales by 96/200 = 0.48 to a 96 by 48 thumbnail.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "albums/Trip/a.jpg"));
		ImageIO.write(new BufferedImage(50, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "albums/Trip/b.jpg"));
		ListEntry trip = null;
		for (ListEntry album : AppContext.getAlbums()) {
			trip = album.title.equals("Trip") ? album : trip;
		}
		assertEquals("2 pictures", trip.subtitle);
		// true asks for thumbnail links, so the first picture comes back scaled.
		String[] pictures = AppContext.getAlbumPictures(trip.id, true);
		assertEquals(2, pictures.length);
		HttpConnection conn = ConnectionManager.getInstance().openConnection(pictures[0]);
		byte[] data = read(conn.openInputStream());
		ConnectionManager.getInstance().closeConnection(conn);
		Bitmap thumb = Bitmap.createImage(data, 0, data.length);
		assertEquals(96, thumb.getWidth());
		assertEquals(48, thumb.getHeight());
	}

	@Test(timeout = 30000)
	public void uploadArrivesWholeShowingItsProgress() throws Exception {
		byte[] image = new byte[20000];
		new Random(1).nextBytes(image);
		// An empty token is passed. The 20000 random bytes must arrive byte for byte, and the
		// screen must end at 100%.
		File picture = upload(image, "", false);
		assertArrayEquals(image, Files.readAllBytes(picture.toPath()));
		assertEquals("Uploading 100%", ((ItemView) Display.getInstance().getCurrent().getComponentAt(0)).getText());
	}

	@Test(timeout = 30000)
	public void aBlockWhoseChecksumFailsIsSentAgain() throws Exception {
		byte[] image = new byte[10000];
		new Random(2).nextBytes(image);
		// Spoiling one block, then finding spoil at 0 and the file intact, shows the rejected
		// block was sent again.
		spoil = 1;
		File picture = upload(image, "", false);
		assertEquals(0, spoil);
		assertArrayEquals(image, Files.readAllBytes(picture.toPath()));
	}

	@Test(timeout = 30000)
	public void failedAuthenticationStopsTheUpload() throws Exception {
		// "nobody" never signed in, so the upload must stop with its Error dialogs and no new
		// file.
		assertNull(upload(new byte[100], "nobody", true));
	}

	@Test(timeout = 30000)
	public void sendRecordsTheInviteAndClosesPleaseWait() throws Exception {
		AlbumInfo ann = new AlbumInfo();
		// The subtitle carries the contact's number, which becomes the number field of the invite.
		ann.subtitle = "555 01";
		Vector<AlbumInfo> contacts = new Vector<>();
		contacts.add(ann);
		final PleaseWaitCommand send = new PleaseWaitCommand(null, "Send", null, new ItemList(contacts),
				new TextInput("Try this app & see", 3, 3));
		// The command is run on its own thread and joined, so the invite is written before the
		// file is read.
		Thread command = new Thread(() -> send.actionPerformed(null));
		command.start();
		command.join();
		// The & in the text must survive encoding; the server writes one number, tab, text line
		// per invite.
		assertEquals("555 01\tTry this app & see\n", new String(Files.readAllBytes(new File(folder, "invites.txt").toPath())));
	}
}
