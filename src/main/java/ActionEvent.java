/**
 * Tells an ActionHandler which item or form an action came from.
 */
public final class ActionEvent {
	private final Object source;

	/**
	 * Form commands pass their form as the source, through DecoderHub.fire.
	 */
	public ActionEvent(Object source) {
		this.source = source;
	}

	public final Object getSource() {
		return source;
	}
}
