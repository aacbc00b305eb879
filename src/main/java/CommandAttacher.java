/*
 * Task listener that adds one command to the owner when the task starts and reports any failure
 * through the owner.
 */
import javax.microedition.lcdui.Command;

final class CommandAttacher implements TaskListener {
    private final Licensor owner;
    private final Command command;

    public CommandAttacher(Licensor owner, Command command) {
        this.owner = owner;
        this.command = command;
    }

    public final void start() {
        this.owner.addCommand(this.command);
    }

    public final void fail(Exception ex) {
        this.owner.reportError(ex);
    }

    public final void finish() {
    }
}
