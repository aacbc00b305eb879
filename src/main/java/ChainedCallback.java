/**
 * Wraps another TaskListener: start and fail first end the owner's progress display, finish first
 * updates it, and then each call is forwarded to the next listener. A failure with no next
 * listener is shown as a fatal error.
 */
final class ChainedCallback implements TaskListener {
    private final Licensor owner;
    private final TaskListener next;

    public ChainedCallback(Licensor owner, TaskListener next) {
        this.owner = owner;
        this.next = next;
    }

    public final void start() {
        this.owner.endProgress();
        if (this.next != null) {
            this.next.start();
        }
    }

    public final void fail(Exception ex) {
        this.owner.endProgress();
        if (this.next != null) {
            this.next.fail(ex);
        } else {
            this.owner.showFatalError(ex);
        }
    }

    public final void finish() {
        this.owner.updateProgress();
        if (this.next != null) {
            this.next.finish();
        }
    }
}
