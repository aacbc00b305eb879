/*
 * MIDlet entry point that shows a new GameScreen on first start and restores the saved screen
 * after a pause. It publishes itself in instance, which FrameSet.load uses for resource loading.
 * Destruction hands off to WRAPPER.exitApp and then clears instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Normal extends MIDlet {
	private Displayable savedDisplayable = null;
	public static Normal instance;

	public Normal() {
		instance = this;
	}

	public void startApp() {
		if (savedDisplayable != null) {
			Display.getDisplay(this).setCurrent(savedDisplayable);
		} else {
			instance = this;
			GameScreen screen = new GameScreen();
			Display.getDisplay(this).setCurrent(screen);
		}
	}

	public void pauseApp() {
		savedDisplayable = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean unconditional) {
		WRAPPER.exitApp(instance);
		instance = null;
	}
}
