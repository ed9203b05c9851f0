import java.util.Hashtable;

/**
 * Runs actions and background work as tasks, each on its own thread, so the key events of the UI
 * never wait for them. Tasks are kept by id while they run.
 */
final class DecoderHub {
	private static final DecoderHub instance = new DecoderHub();
	private static final Object monitor = new Object();
	private static final Hashtable tasks = new Hashtable();
	private static int lastId;

	private DecoderHub() {
	}

	static DecoderHub getInstance() {
		return instance;
	}

	/** The lock that waiting tasks and the UI share. */
	static Object getMonitor() {
		return monitor;
	}

	static TaskHolder getTask(int id) {
		return (TaskHolder) tasks.get(new Integer(id));
	}

	/** Starts the action as a task of the given form; waiter, if any, is released when it ends. */
	static TaskHolder start(Runnable action, Form activity, StopWaiter waiter) {
		TaskHolder task;
		synchronized (monitor) {
			// The id and the map entry are made under the monitor, so two starts never share an
			// id.
			task = new TaskHolder(++lastId, action, activity, waiter);
			tasks.put(new Integer(lastId), task);
		}
		// Started outside the lock, so a task that takes the monitor does not wait on this caller.
		new Thread(task).start();
		return task;
	}

	/** Runs handler.actionPerformed as a task of the given form. */
	static void fire(final ActionHandler handler, Object source, Form activity) {
		// The event is built once, on the caller's thread, before the task starts.
		final ActionEvent event = new ActionEvent(source);
		start(new Runnable() {
			public void run() {
				handler.actionPerformed(event);
			}
		}, activity, null);
	}

	/** Runs the action as a task and waits for it; true when it threw. */
	static boolean runAndWait(Runnable action) {
		StopWaiter waiter = new StopWaiter(instance);
		TaskHolder task = start(action, null, waiter);
		// Blocks the calling thread until the task ends and releases the waiter.
		waiter.run();
		// Failure is read from the task object, which stays usable after finished removes it.
		return task.hasFailed();
	}

	static void finished(TaskHolder task) {
		// After this, getTask returns null for the task's id.
		tasks.remove(new Integer(TaskHolder.getTaskId(task)));
	}
}
