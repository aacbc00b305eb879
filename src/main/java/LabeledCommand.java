/*
 * Platform Command that also carries an id, a full label and an optional icon path, alongside the
 * short label it passes to Command.
 */
import javax.microedition.lcdui.Command;

final class LabeledCommand extends Command {
    private final String id;
    private final String label;
    private final String iconPath;

    /**
     * Uses the label as both full and short label, with no icon path.
     */
    public LabeledCommand(String id, String label, int type, int index) {
        this(label, type, index, id, null, label);
    }

    /**
     * The platform gets shortLabel, while getLabel returns the separate full label.
     */
    public LabeledCommand(String label, int type, int index, String id, String iconPath, String shortLabel) {
        super(shortLabel, type, index);
        this.label = label;
        this.id = id;
        this.iconPath = iconPath;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final String getId() {
        return this.id;
    }
}
