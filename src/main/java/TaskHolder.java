/**
 * One task: its id, the form that started it and the action it runs. When the action ends, the
 * form is refreshed if it is still on top.
 */
final class TaskHolder implements Runnable {
	private final int id;
	private final Runnable action;
	private final Form activity;
	private final StopWaiter waiter;
	private boolean failed;

	TaskHolder(int id, Runnable action, Form activity, StopWaiter waiter) {
		this.id = id;
		this.action = action;
		this.activity = activity;
		this.waiter = waiter;
	}

	static int getTaskId(TaskHolder task) {
		return task.id;
	}

	final Form getActivity() {
		return activity;
	}

	final boolean hasFailed() {
		return failed;
	}

	public final void run() {
		try {
			// Throwable is caught so a failing action still refreshes its form and is reported
			// finished.
			action.run();
		} catch (Throwable t) {
			t.printStackTrace();
			failed = true;
		}
		// A task with no form has nothing to refresh.
		if (activity != null) {
			// under the UI's lock, so the screen is not painted while the form is rebuilt
			synchronized (DecoderHub.getMonitor()) {
				new CurrentTaskChecker(this).run();
			}
		}
		// Reported finished only after the refresh.
		DecoderHub.finished(this);
		if (waiter != null) {
			// The waiter is told last, once everything else for this task is done.
			waiter.setStopped(true);
		}
	}
}
