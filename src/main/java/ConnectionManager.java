import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ConnectionManager {

	private static ConnectionManager instance = new ConnectionManager();

	private ConnectionManager() {
	}

	static ConnectionManager getInstance() {
		return instance;
	}

	// the request is a GET, or a POST once a body is written to it
	HttpConnection openConnection(String url) throws IOException {
		// Opened for reading and writing, so the same connection can carry a POST body.
		return (HttpConnection) Connector.open(url, Connector.READ_WRITE);
	}

	void closeConnection(HttpConnection conn) {
		// Null, as left by a failed open, is allowed; close errors are only printed.
		if (conn != null) {
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// percent-encodes a query value as UTF-8; letters, digits and "-_.*@" stay as they are
	static String encodeUrl(String text) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] bytes = text.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				// Compares unsigned byte values, so every UTF-8 byte above 127 is encoded.
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*@".indexOf(b) >= 0) {
					sb.append((char) b);
				} else {
					// A space (0x20) becomes %20, and é (bytes C3 A9) becomes %C3%A9.
					sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
				}
			}
		} catch (IOException e) {
			// getBytes can throw UnsupportedEncodingException, an IOException, which is wrapped to
			// stay unchecked.
			throw new RuntimeException(e.getMessage());
		}
		return sb.toString();
	}
}
