import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The library behind the refused check: each test hands handleResponse a reply of its own, framed
 * as the library frames its parts. Also the exit menu and the refusal paths.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicensorTest {
	static final String MENU = "application/vnd.hovr.menu+options";
	static final String XHTML = "application/vnd.hovr.binary+xhtml";
	/**
	 * One day after the class loads, so ads given this expiry stay live for the whole run.
	 */
	static final long FUTURE = System.currentTimeMillis() + 86400000L;

	/**
	 * The phone is booted once for the class. NAME_ASCENDING runs the tests in their a_ to e_
	 * order, and e_ ends the MIDlet, so it has to stay last.
	 */
	@BeforeClass
	public static void boot() throws Exception {
		Phone.startLicenceServer();
		Phone.boot("target/game.jad");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.current() != null && "Info".equals(Phone.current().getTitle());
			}
		}, 20000);
	}

	/**
	 * Each test starts with no record stores, so no ad cache and no table of contents.
	 */
	@Before
	public void emptyStores() throws Exception {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null, not an empty array, when there are no stores.
		for (int i = 0; names != null && i < names.length; i++) {
			RecordStore.openRecordStore(names[i], false).closeRecordStore();
			RecordStore.deleteRecordStore(names[i]);
		}
	}

	/** Waits until the phone shows this screen, or a screen of this class. */
	static void showing(final Object screen) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				// && binds tighter than ||, so this matches either the very object or, when given
				// a Class, any screen of that class.
				return Phone.current() == screen || Phone.current() != null && Phone.current().getClass() == screen;
			}
		}, 5000);
	}

	static Licensor licensor() {
		Licensor licensor = new Licensor(Phone.midlet);
		licensor.register("test");
		licensor.attach(Phone.midlet);
		return licensor;
	}

	/** One part: name/value pairs, an empty name, the type, the length, the bytes. */
	static void part(DataOutputStream out, String[] headers, String type, byte[] body) throws Exception {
		// headers holds name, value pairs; an odd length throws, and an empty name would end the
		// headers early.
		for (int i = 0; i < headers.length; i += 2) {
			out.writeUTF(headers[i]);
			out.writeUTF(headers[i + 1]);
		}
		out.writeUTF("");
		out.writeUTF(type);
		out.writeLong(body.length);
		out.write(body);
	}

	static byte[] menuRows(String[] rows) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < rows.length; i++) {
			out.writeUTF(rows[i]);
		}
		return bytes.toByteArray();
	}

	static String[] ad(String placement, String count, String ids, long expiry) {
		return new String[] { "GamePlacement", placement, "Count", count, "TransactionIDs", ids, "ExpiryDate",
				Long.toString(expiry) };
	}

	/**
	 * A reply: the menu and options part, a start ad (text), an exit ad (image), and one already
	 * expired.
	 */
	static InputStream reply() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		part(out, new String[] { "Interval", "60", "ConcurrentAds", "5", "MaxReports", "3", "ShowAdsImmediately", "true" },
				MENU, menuRows(new String[] { "cmd:start", "Play", "", "cmd:help", "Help", "http://help.example/",
						"cmd:exit", "Quit", "" }));
		part(out, ad("st", "2", "s1,s2", FUTURE), XHTML, "Start ad".getBytes("UTF-8"));
		InputStream png = LicensorTest.class.getResourceAsStream("/ico.png");
		byte[] image = new byte[4096];
		// One read is taken as the whole file, so the icon must fit in 4096 bytes.
		int n = png.read(image);
		byte[] exact = new byte[n];
		System.arraycopy(image, 0, exact, 0, n);
		part(out, ad("en", "1", "e1", FUTURE), "image/png", exact);
		part(out, ad("both", "3", "x1", System.currentTimeMillis() - 1000), XHTML, "Expired ad".getBytes("UTF-8"));
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	static AdCacheStore cache(Licensor licensor) throws Exception {
		Field f = Licensor.class.getDeclaredField("adCache");
		f.setAccessible(true);
		return (AdCacheStore) f.get(licensor);
	}

	/** The texts and images the form shows. */
	static String shown(Form form) {
		StringBuffer text = new StringBuffer();
		// Only StringItems and ImageItems count; a form with the one text "Start ad" gives "Start
		// ad|".
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				text.append(((StringItem) form.get(i)).getText()).append('|');
			} else if (form.get(i) instanceof ImageItem) {
				text.append("image|");
			}
		}
		return text.toString();
	}

	static void paint(Canvas canvas) throws Exception {
		Image image = Image.createImage(240, 320);
		// getDeclaredMethod finds paint only where the canvas's own class declares it, not an
		// inherited one.
		java.lang.reflect.Method paint = canvas.getClass().getDeclaredMethod("paint",
				new Class[] { javax.microedition.lcdui.Graphics.class });
		paint.setAccessible(true);
		paint.invoke(canvas, new Object[] { image.getGraphics() });
	}

	@Test
	public void a_replyIsCachedStartAdsShownAtStartExitAdsAtExitCountedDownExpiredSkipped() throws Exception {
		Licensor licensor = licensor();
		licensor.handleResponse(200, "OK", "check", reply());
		// the table of contents lists the three ads; the exit and expired ads have stores of their own
		RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", false);
		// Record 4 holds one byte per cached ad id: three ads, three bytes.
		assertEquals(3, toc.getRecord(4).length);
		assertEquals("5", new String(toc.getRecord(8)));
		toc.closeRecordStore();
		RecordStore exitAd = RecordStore.openRecordStore("AdCache2", false);
		assertEquals("en", new String(exitAd.getRecord(3)));
		exitAd.closeRecordStore();
		// the check's success: the start ad (kept in memory) is shown, with Goto Game
		new ChainedCallback(licensor, cache(licensor)).start();
		assertEquals("Start ad|", shown(licensor));
		showing(licensor);
		// at exit: the exit ad, then the menu from the cached rows
		Licensor exit = licensor();
		exit.launch();
		assertEquals("image|", shown(exit));
		exit.commandAction(exitCommand(exit), exit);
		showing(MenuCanvas.class);
		// shown once, its count is spent: the next exit goes straight to the menu
		Licensor again = licensor();
		again.launch();
		assertEquals(0, again.size());
		showing(MenuCanvas.class);
		// Goto Game stores the start ad and starts the game
		licensor.commandAction(licensor.gotoGameCommand, licensor);
		RecordStore startAd = RecordStore.openRecordStore("AdCache1", false);
		// The start ad came with a count of 2; one showing leaves 1 in record 4.
		assertEquals("1", new String(startAd.getRecord(4)));
		startAd.closeRecordStore();
		showing(GameScreen.class);
	}

	/** The way on that showAds added. */
	static Command exitCommand(Licensor licensor) throws Exception {
		Field f = Licensor.class.getDeclaredField("menuCommand");
		f.setAccessible(true);
		return (Command) f.get(licensor);
	}

	@Test
	public void b_loginReplyStoresTheNameTheGreetingShows() throws Exception {
		Licensor licensor = licensor();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		part(new DataOutputStream(bytes), new String[] { "Name", "Ann", "UserID", "7", "Token", "k" }, "text/plain",
				new byte[0]);
		licensor.handleResponse(200, "OK", "login", new ByteArrayInputStream(bytes.toByteArray()));
		String[] fields = AdCacheStore.readCacheTocFields();
		assertEquals("Ann", fields[0]);
		assertEquals("7", fields[1]);
		assertEquals("k", fields[2]);
		showing(MenuCanvas.class);
		// This only checks that painting does not throw; nothing is asserted on what is drawn.
		paint((Canvas) Phone.current());
	}

	@Test
	public void c_refusalsBrokenRepliesAndUnreachableEndOnInfo() throws Exception {
		final Licensor licensor = licensor();
		// any status but 200 is a refusal
		try {
			licensor.handleResponse(403, "Forbidden", "check", null);
			// assertTrue(false) throws an AssertionError, which is not a RuntimeException, so a
			// missing refusal is not swallowed below.
			assertTrue(false);
		} catch (RuntimeException refused) {
		}
		// a reply with no menu part breaks the cache: the Info screen with Goto Game
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		part(new DataOutputStream(bytes), ad("mx", "1", "m1", FUTURE), XHTML, "ad".getBytes("UTF-8"));
		CallbackTask task = new CallbackTask(licensor) {
			protected void doWork() {
				licensor.handleResponse(200, "OK", "check", new ByteArrayInputStream(bytes.toByteArray()));
			}
		};
		task.setListener(new ChainedCallback(licensor, cache(licensor)));
		task.run();
		assertEquals("Info", licensor.getTitle());
		assertEquals("Please press Goto Game to continue.|", shown(licensor));
		// no server at the address: the same
		Licensor unreachable = licensor();
		// Port 9 on the loopback address is expected to have no listener, so the connection is
		// refused.
		UrlLoader loader = new UrlLoader(unreachable, "http://127.0.0.1:9/check", "check");
		loader.setListener(new ChainedCallback(unreachable, cache(unreachable)));
		loader.run();
		assertEquals("Info", unreachable.getTitle());
	}

	@Test
	public void d_adEligibilityByPlacementCountAndExpiry() throws Exception {
		Licensor licensor = licensor();
		// Each row: placement, count, text suffix. Ad 3 has a count of 0 and never shows.
		String[][] ads = { { "st", "1", "1" }, { "en", "1", "2" }, { "both", "0", "3" }, { "both", "1", "4" } };
		// One byte per store id, plus one for the expired ad 9.
		byte[] ids = new byte[ads.length + 1];
		for (int i = 0; i < ads.length; i++) {
			ids[i] = (byte) (i + 1);
			new RecordStoreSaver("AdCache" + ids[i], "test", "t" + i, ads[i][0], ads[i][1], Long.toString(FUTURE), XHTML,
					blob("ad" + ads[i][2])).run();
		}
		ids[ads.length] = 9;
		new RecordStoreSaver("AdCache9", "test", "t9", "both", "1", Long.toString(System.currentTimeMillis() - 1),
				XHTML, blob("ad9")).run();
		RecordStore toc = RecordStore.openRecordStore("AdCacheTOC", true);
		AdCacheStore.writeRecord(toc, 4, ids);
		AdCacheStore.writeRecordString(toc, 8, "9");
		toc.closeRecordStore();
		// at start: not the exit ad, not the spent one, not the expired one
		assertTrue(cache(licensor).loadCachedAds(licensor, true));
		assertEquals("ad1|ad4|", shown(licensor));
		// at exit: the start ad is skipped, and ad 4 still has none left
		Licensor exit = licensor();
		assertTrue(cache(exit).loadCachedAds(exit, false));
		// Ad 4 started with a count of 1 and spent it at start, so only the exit ad remains.
		assertEquals("ad2|", shown(exit));
		// nothing left: false, and the spent stores are removed
		assertFalse(cache(exit).loadCachedAds(exit, false));
		try {
			RecordStore.openRecordStore("AdCache2", false);
			assertTrue(false);
		} catch (javax.microedition.rms.RecordStoreNotFoundException gone) {
		}
	}

	/** A cached ad's bytes: the magic, no headers, the type, the length, the text. */
	static byte[] blob(String text) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(Licensor.cacheMagic);
		out.writeUTF("");
		out.writeUTF(XHTML);
		// The length counts chars, which equals the UTF-8 byte count only for ASCII text like
		// "ad1".
		out.writeLong(text.length());
		out.write(text.getBytes("UTF-8"));
		return bytes.toByteArray();
	}

	@Test
	public void e_exitMenuDrawsItsRowsMovesChoosesAndExits() throws Exception {
		// The stores were emptied, so the menu shows its default rows, not cached ones.
		WRAPPER.exitApp(Phone.midlet);
		showing(MenuCanvas.class);
		MenuCanvas menu = (MenuCanvas) Phone.current();
		paint(menu);
		// start plays again
		menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
		showing(GameScreen.class);
		WRAPPER.exitApp(Phone.midlet);
		showing(MenuCanvas.class);
		menu = (MenuCanvas) Phone.current();
		Field selected = MenuCanvas.class.getDeclaredField("selected");
		selected.setAccessible(true);
		// the default rows: start, login, exit; down and 8 move down, up and 2 back
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		assertEquals(1, selected.getInt(menu));
		menu.keyPressed('8');
		assertEquals(2, selected.getInt(menu));
		menu.keyPressed('2');
		assertEquals(1, selected.getInt(menu));
		// login against the refusing server: the error, with a way back to the menu
		menu.keyPressed('5');
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return "Error".equals(Phone.current().getTitle());
			}
		}, 10000);
		// exit ends the MIDlet
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet;
			}
		}, 5000);
	}
}
