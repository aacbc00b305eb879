/*
 * Callback task whose work is one Licensor.request for its URL and label, with each response
 * passed straight to the owner's handleResponse.
 */
import java.io.InputStream;

final class UrlLoader extends CallbackTask implements ResponseListener {
    private final String url;
    private final String label;

    public UrlLoader(Licensor owner, String url, String label) {
        super(owner);
        this.url = url;
        this.label = label;
    }

    protected final void doWork() {
        Licensor.request(this.owner, this, this.url, this.label);
    }

    public final void onResponse(int status, String message, String event, InputStream in) {
        this.owner.handleResponse(status, message, event, in);
    }
}
