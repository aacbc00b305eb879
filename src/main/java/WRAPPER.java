/*
 * MIDlet that puts a licence check in front of the game. The first startApp remembers the current
 * screen and runs the check, and later starts resume the game unless a check is still in progress.
 * checking is static and shared with exitApp, which launches the licensor instead of destroying at
 * once. finishApp ends the check and destroys the app; restartApp ends the check and resumes the
 * game.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends Normal {
	private Displayable savedScreen;
	private boolean started;
	private static boolean checking;

	public static void exitApp(MIDlet midlet) {
		if (midlet instanceof WRAPPER) {
			checking = true;
			Licensor licensor = new Licensor(midlet);
			licensor.register("YOUR_APP_ID");
			licensor.attach((WRAPPER) midlet);
			licensor.launch();
		} else {
			midlet.notifyDestroyed();
		}
	}

	public final void finishApp() {
		checking = false;
		notifyDestroyed();
	}

	public void startApp() {
		if (started) {
			// While a check is running, resume requests return at once and leave the display
			// unchanged.
			if (checking) {
				return;
			}
			if (savedScreen != null) {
				Display.getDisplay(this).setCurrent(savedScreen);
			}
			try {
				super.startApp();
			} catch (Exception e) {
				return;
			}
		} else {
			checking = true;
			started = true;
			savedScreen = Display.getDisplay(this).getCurrent();

			Licensor licensor = new Licensor(this);
			licensor.register("YOUR_APP_ID");
			licensor.attach(this);
			licensor.check();
		}
	}

	public final void restartApp() {
		checking = false;
		try {
			startApp();
		} catch (Exception e) {
			// Wraps any startup exception in an Error, keeping only its message.
			throw new Error(e.getMessage());
		}
	}
}
