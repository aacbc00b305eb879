import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Takes the parts of a licence server reply: startCollecting, one receiveAd per part, then
 * storeCache.
 */
interface AdHandler {
	void startCollecting();

	/**
	 * Called once per part, in reply order; in ends after length bytes.
	 */
	void receiveAd(Hashtable headers, String type, long length, InputStream in) throws IOException;

	void storeCache();
}
