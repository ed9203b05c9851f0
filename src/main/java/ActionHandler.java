/**
 * Handles an action; DecoderHub.fire calls it on a task's own thread.
 */
public interface ActionHandler {
	void actionPerformed(ActionEvent event);
}
