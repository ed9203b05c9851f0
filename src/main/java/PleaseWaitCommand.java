final class PleaseWaitCommand extends MenuItem {
	private final ItemList form;
	private final TextInput callback;

	PleaseWaitCommand(AddressBookScreen screen, String name,
			 Bitmap icon, ItemList form, TextInput callback) {
		super(name, icon);
		this.form = form;
		this.callback = callback;
	}

	public final void actionPerformed(ActionEvent event) {
		PleaseWaitWorker worker = new PleaseWaitWorker(this);

		worker.start();
		Dialog.show("", "Please Wait...", "OK", null);
	}

	static ItemList getForm(PleaseWaitCommand command) {
		return command.form;
	}

	static TextInput getCallback(PleaseWaitCommand command) {
		return command.callback;
	}
}
