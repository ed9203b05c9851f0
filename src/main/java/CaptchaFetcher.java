/*
 * Reads the login answer from url in one request and reports it through the caller's one-element
 * arrays. "captcha" is followed by an int length and that many image bytes, which are decoded into
 * bitmaps[0] with showCaptcha[0] set, while "ok" changes nothing. Any other answer, or an I/O
 * error, throws a RuntimeException.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

// Sends the login request: "ok" signs in, "captcha" comes with the image the next login must read,
// anything else fails the task.
final class CaptchaFetcher implements Runnable {
	private final String url;
	private final boolean[] showCaptcha;
	private final Bitmap[] bitmaps;

	CaptchaFetcher(AppContext context, String url, boolean[] showCaptcha, Bitmap[] bitmaps) {
		this.url = url;
		this.showCaptcha = showCaptcha;
		this.bitmaps = bitmaps;
	}

	public final void run() {
		HttpConnection conn = null;
		try {
			conn = ConnectionManager.getInstance().openConnection(url);
			DataInputStream dis = conn.openDataInputStream();
			String answer = dis.readUTF();
			if (answer.equals("captcha")) {
				byte[] image = new byte[dis.readInt()];
				dis.readFully(image);
				bitmaps[0] = Bitmap.createImage(image, 0, image.length);
				showCaptcha[0] = true;
			} else if (!answer.equals("ok")) {
				throw new RuntimeException("Login failed");
			}
			dis.close();
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Runs on success and when the answer throws.
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}
}
