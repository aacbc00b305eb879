/**
 * Runs doWork and reports to an optional listener: finish before the work, start once it has
 * succeeded, fail on an error. Exceptions never leave run.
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
				listener.finish();
			}
			doWork();
			if (listener != null) {
				listener.start();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.fail(e);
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
