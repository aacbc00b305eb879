import java.io.InputStream;

/**
 * Gets the status, message, event and body of one request.
 */
interface ResponseListener {
	/**
	 * in is null unless status is 200; it closes after return.
	 */
	void onResponse(int status, String message, String event, InputStream in);
}
