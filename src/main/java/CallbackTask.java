/**
 * Runs doWork and reports start, finish or error to an optional listener. Exceptions never leave
 * run.
 */
class CallbackTask implements Runnable {
	protected final Licensor owner;
	private TaskListener listener;

	public CallbackTask(Licensor licensor) {
		owner = licensor;
	}

	public final void run() {
		try {
			if (listener != null) {
				listener.onStart();
			}
			doWork();
			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}

	/**
	 * Subclasses override this. The default does nothing.
	 */
	protected void doWork() {
	}

	public final void setListener(TaskListener l) {
		listener = l;
	}
}
