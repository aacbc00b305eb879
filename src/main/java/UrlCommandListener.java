/*
 * Item command listener bound to one URL and one icon path. Every command on any item forwards
 * both to the owner's openUrl, whichever command or item fired.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class UrlCommandListener implements ItemCommandListener {
	private final Licensor owner;
	private final String url;
	private final String iconPath;

	public UrlCommandListener(Licensor licensor, String url, String iconPath) {
		this.owner = licensor;
		this.url = url;
		this.iconPath = iconPath;
	}

	public final void commandAction(Command command, Item item) {
		owner.openUrl(url, iconPath);
	}
}
