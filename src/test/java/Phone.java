import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does, once per test JVM: the licence server stand-in, MicroEmulator
 * with WRAPPER and the JAD's properties, the refused check, Goto Game. Then it presses keys and reads
 * the game's fields.
 */
final class Phone {
	/**
	 * Shared by every test class in the JVM; the game boots once, so only the first boot's JAD is
	 * used.
	 */
	static WRAPPER midlet;
	static GameScreen screen;

	/** Starts MicroEmulator with WRAPPER from the given JAD and returns the MIDlet. */
	static synchronized WRAPPER boot(String jad) throws Exception {
		if (midlet == null) {
			// The system class loader lets the tests cast to and reflect on the game's own
			// classes.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad",
					jad, "WRAPPER" });
			midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Starts the licence server stand-in unless one already listens. */
	static void startLicenceServer() throws Exception {
		// Up to 100 tries 200 ms apart, about 20 s. The server is started only after the first
		// failed connect, and if nothing listens by then this returns without error.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", 8765).close();
				return;
			} catch (java.io.IOException notYet) {
				if (i == 0) {
					final Process server = new ProcessBuilder("java", "stubs" + File.separator + "LicenceServer.java")
							.inheritIO().start();
					Runtime.getRuntime().addShutdownHook(new Thread() {
						public void run() {
							server.destroy();
						}
					});
				}
				Thread.sleep(200);
			}
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Boots behind the refused check and presses Goto Game; returns the game screen. */
	static synchronized GameScreen game() throws Exception {
		if (screen == null) {
			startLicenceServer();
			boot("target/game.jad");
			waitFor(new Check() {
				public boolean ok() {
					return current() instanceof Licensor && ((Licensor) current()).size() > 0
							&& "Info".equals(current().getTitle());
				}
			}, 20000);
			Licensor licensor = (Licensor) current();
			licensor.commandAction(licensor.gotoGameCommand, licensor);
			waitFor(new Check() {
				public boolean ok() {
					return current() instanceof GameScreen;
				}
			}, 10000);
			screen = (GameScreen) current();
		}
		return screen;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(Check check, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Checked before the first sleep, so a condition already true returns at once; after that
		// it is polled every 20 ms.
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the game's field holds the value. */
	static void waitField(final String name, final int value, long ms) throws Exception {
		waitFor(new Check() {
			public boolean ok() throws Exception {
				return num(name) == value;
			}
		}, ms);
	}

	static void press(int key) throws Exception {
		hold(key, 180);
	}

	/** Holds the key down for ms; the keys go through the phone's event queue, as a user's do. */
	static void hold(int key, long ms) throws Exception {
		down(key);
		Thread.sleep(ms);
		up(key);
		Thread.sleep(100);
	}

	static void down(int key) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
	}

	static void up(int key) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
	}

	static Field field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * screen is set only by game(), so these need it called first.
	 */
	static Object get(String name) throws Exception {
		return field(name).get(screen);
	}

	static int num(String name) throws Exception {
		Object v = get(name);
		// Booleans read as 1 or 0, other numbers are cut to int, and any other type throws
		// ClassCastException.
		return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(screen, value);
	}

	/** Runs on the phone's event thread, between two frames of the game. */
	static void serially(Runnable task) throws Exception {
		final boolean[] done = { false };
		final Runnable work = task;
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					work.run();
				} finally {
					// Set in finally so the wait ends even if the task throws; that exception
					// stays on the event thread.
					done[0] = true;
				}
			}
		});
		waitFor(new Check() {
			public boolean ok() {
				return done[0];
			}
		}, 5000);
	}

	/** Calls one of the game's own methods. */
	static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(screen, args);
	}
}
