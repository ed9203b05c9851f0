import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

// Sends the invite to the contact selected on the invite screen, then closes the "Please Wait..."
// dialog that the Send command shows once this thread is started.
final class PleaseWaitWorker extends Thread {
	private final PleaseWaitCommand command;

	/**
	 * The command gives the contact list and message field this thread reads.
	 */
	PleaseWaitWorker(PleaseWaitCommand command) {
		this.command = command;
	}

	public final void run() {
		boolean sent = false;
		HttpConnection conn = null;
		try {
			// The selected contact's subtitle holds the phone number the invite goes to.
			AlbumInfo contact = (AlbumInfo) PleaseWaitCommand.getContactList(command).getSelectedItem();
			// Number and text are URL-encoded so spaces or '&' in them cannot split the query
			// string.
			conn = ConnectionManager.getInstance().openConnection(
					"http://photos.example/PhotoServer/PhotoServlet?m=invite&number="
							+ ConnectionManager.encodeUrl(contact.subtitle) + "&text="
							+ ConnectionManager.encodeUrl(PleaseWaitCommand.getMessageField(command).getText()));
			DataInputStream dis = conn.openDataInputStream();
			// Only a reply of exactly "ok" counts as sent; any exception leaves sent false.
			sent = dis.readUTF().equals("ok");
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, also when opening failed and conn is still null.
			ConnectionManager.getInstance().closeConnection(conn);
		}
		Dialog wait;
		// The Send command shows the dialog after starting this thread, so it may not be up yet;
		// poll every 50 ms until it is, so dispose has a dialog to close.
		while ((wait = Dialog.getShowing()) == null) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		wait.dispose();
		// The error is shown only after the wait dialog is gone.
		if (!sent) {
			Dialog.show("Error", "The invite could not be sent", "OK", null);
		}
	}
}
