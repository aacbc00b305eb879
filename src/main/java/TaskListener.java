/**
 * Told how a CallbackTask went: finish before its work ends, start once it has succeeded, fail when
 * it threw.
 */
interface TaskListener {
	/**
	 * Only after success; a task that threw gets fail instead.
	 */
	void start();

	void finish();

	void fail(Exception ex);
}
