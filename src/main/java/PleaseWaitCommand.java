/**
 * A menu command that starts a PleaseWaitWorker built on itself, then shows a Please Wait dialog.
 * It keeps the contact list and message field, and the static getters expose them for a given
 * command.
 */
final class PleaseWaitCommand extends MenuItem {
	private final ItemList contactList;
	private final TextInput messageField;

	PleaseWaitCommand(AddressBookScreen screen, String name,
			 Bitmap icon, ItemList contactList, TextInput messageField) {
		super(name, icon);
		this.contactList = contactList;
		this.messageField = messageField;
	}

	public final void actionPerformed(ActionEvent event) {
		PleaseWaitWorker worker = new PleaseWaitWorker(this);

		worker.start();
		Dialog.show("", "Please Wait...", "OK", null);
	}

	static ItemList getContactList(PleaseWaitCommand command) {
		return command.contactList;
	}

	static TextInput getMessageField(PleaseWaitCommand command) {
		return command.messageField;
	}
}
