import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runs the licence check before the game and the library's pass before the game exits. The
 * server's address is the MIDlet property Licensor-URL; a reply is a run of parts, each framed as a
 * cached ad is: UTF name/value pairs, an empty name, the UTF type, a long length and the bytes.
 */
public class Licensor extends Form implements CommandListener {
	/** The first bytes of every cached ad. */
	static byte[] cacheMagic = { 'A', 'D', 'C', '1' };

	final Command gotoGameCommand = new Command("Goto Game", Command.SCREEN, 1);
	private final Command menuCommand = new Command("Continue", Command.SCREEN, 1);
	private final MIDlet midlet;
	private final AdCacheStore adCache;
	private String appId;
	private WRAPPER app;
	private String transactionId;
	private Gauge progress;
	private final Hashtable links = new Hashtable();

	public Licensor(MIDlet midlet) {
		super(midlet.getAppProperty("MIDlet-Name"));
		this.midlet = midlet;
		adCache = new AdCacheStore(this);
		setCommandListener(this);
	}

	public final void register(String appId) {
		this.appId = appId;
	}

	public final void attach(WRAPPER app) {
		this.app = app;
	}

	public final WRAPPER getApp() {
		return app;
	}

	public final String getContext() {
		return appId;
	}

	/**
	 * Shows the progress and sends the check on a thread of its own.
	 */
	public final void check() {
		send("check", adCache);
	}

	/**
	 * The pass before exit: the end-of-game ads if any are cached, else the game menu.
	 */
	public final void launch() {
		if (!adCache.loadCachedAds(this, false)) {
			showMenu();
		}
	}

	/**
	 * The form is cleared and the gauge shown before the thread starts. The reply is handled on
	 * that thread, not the caller's.
	 */
	private void send(String event, TaskListener next) {
		deleteAll();
		progress = new Gauge("Please wait...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		append(progress);
		Display.getDisplay(midlet).setCurrent(this);
		UrlLoader loader = new UrlLoader(this, midlet.getAppProperty("Licensor-URL"), event);
		loader.setListener(new ChainedCallback(this, next));
		new Thread(loader).start();
	}

	/**
	 * One HTTP exchange; the reply goes to the listener. A missing address counts as unreachable.
	 */
	static void request(Licensor owner, ResponseListener listener, String url, String label) {
		if (url == null) {
			throw new RuntimeException("No licence server is set.");
		}
		HttpConnection connection = null;
		InputStream in = null;
		try {
			// appId and label go into the query as they are, so they must hold only characters
			// that need no escaping.
			connection = (HttpConnection) Connector.open(url + "?app=" + owner.appId + "&event=" + label);
			int status = connection.getResponseCode();
			// The body is opened only on 200. Any other status hands the listener a null stream.
			if (status == HttpConnection.HTTP_OK) {
				in = connection.openInputStream();
			}
			// The stream and connection are closed as soon as this returns, so the listener must
			// read all it needs before returning.
			listener.onResponse(status, connection.getResponseMessage(), label, in);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Any status but 200 is a refusal and throws. A check reply is cached as ads and menu data; a
	 * login reply stores the user's fields.
	 */
	final void handleResponse(int status, String message, String event, InputStream in) {
		// Throwing here, before the stream is wrapped, keeps the null body of a refused reply from
		// being read.
		if (status != 200) {
			throw new RuntimeException("Refused: " + status + " " + message);
		}
		try {
			DataInputStream data = new DataInputStream(in);
			// A login reply is one header block with no parts after it.
			if ("login".equals(event)) {
				Hashtable headers = readHeaders(data);
				AdCacheStore.storeCacheToc((String) headers.get("Name"), (String) headers.get("Token"),
						(String) headers.get("UserID"));
				showMenu();
				return;
			}
			// startCollecting comes before the first part. storeCache runs only when the reply
			// ends cleanly; a failure mid-reply throws past it.
			adCache.startCollecting();
			Hashtable headers;
			while ((headers = readHeaders(data)) != null) {
				String type = data.readUTF();
				long length = data.readLong();
				// receiveAd must read its part to the end. PartStream leaves unread bytes in data,
				// where the next readHeaders would take them as names.
				adCache.receiveAd(headers, type, length, new PartStream(data, length));
			}
			adCache.storeCache();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Reads name/value pairs up to the empty name; null at the end of the reply.
	 */
	private static Hashtable readHeaders(DataInputStream data) throws IOException {
		Hashtable headers = new Hashtable();
		String name;
		// Any IOException on the first name, end of stream included, means no more parts. A
		// failure inside a block propagates instead.
		try {
			name = data.readUTF();
		} catch (IOException end) {
			return null;
		}
		// An empty name ends the block, so an empty block gives an empty table, not null.
		while (name.length() > 0) {
			headers.put(name, data.readUTF());
			name = data.readUTF();
		}
		return headers;
	}

	/** One part of a reply: ends where the part ends. */
	private static final class PartStream extends InputStream {
		private final InputStream in;
		private long left;

		PartStream(InputStream in, long length) {
			this.in = in;
			left = length;
		}

		/**
		 * Only the one-byte read is overridden. InputStream's bulk reads go through it, so they
		 * also stop at the part's end.
		 */
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			left--;
			return in.read();
		}
	}

	static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills buf from off until it is full or the stream ends.
	 */
	static void readFully(InputStream in, int off, byte[] buf) throws IOException {
		int n;
		// Stops on a read of 0 or -1. A short stream leaves the rest of buf as it was, and the
		// caller cannot tell.
		while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
			off += n;
		}
	}

	static int randomIndex(Random random, int n) {
		// n must be positive, or nextInt throws.
		return random.nextInt(n);
	}

	static boolean parseBoolean(String value, boolean fallback) {
		// Only "true" in any case, after trimming, gives true. Any other non-null text gives
		// false, not the fallback.
		return value == null ? fallback : "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * Shows the cached ads with these ids; at start the way on is Goto Game, at exit the menu.
	 */
	final void showAds(byte[] ids, boolean atStart) {
		deleteAll();
		setTitle("Ads");
		for (int i = 0; i < ids.length; i++) {
			// The id is a signed byte, so id -1 names record "AdCache-1". The second element is
			// taken as the record's bytes.
			Object[] ad = adCache.loadAd(this, "AdCache" + ids[i]);
			try {
				DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream((byte[]) ad[1]));
				// A record must start with the four magic bytes, then follow the same framing as a
				// reply part.
				for (int k = 0; k < cacheMagic.length; k++) {
					if (data.readByte() != cacheMagic[k]) {
						throw new IOException("Not a cached ad.");
					}
				}
				Hashtable headers = readHeaders(data);
				String type = data.readUTF();
				// The stored length is cast to int, so a part must fit an int and the heap.
				byte[] payload = new byte[(int) data.readLong()];
				data.readFully(payload);
				Item item;
				// Types starting with "image" are decoded as pictures; everything else is shown as
				// UTF-8 text.
				if (type.startsWith("image")) {
					item = new ImageItem(null, Image.createImage(payload, 0, payload.length), Item.LAYOUT_CENTER, null);
				} else {
					item = new StringItem(null, new String(payload, "UTF-8"));
				}
				String url = (String) headers.get("URL");
				if (url != null) {
					item.setDefaultCommand(new Command("Open", Command.ITEM, 1));
					item.setItemCommandListener(new UrlCommandListener(this, url, null));
				}
				append(item);
			} catch (Exception e) {
				// A bad record is logged and skipped, and the remaining ads still show.
				reportError(e);
			}
		}
		CallbackTask task = new CallbackTask(this);
		task.setListener(new CommandAttacher(this, atStart ? gotoGameCommand : menuCommand));
		// Runs on this thread, so the command is attached before the form is shown.
		task.run();
		Display.getDisplay(midlet).setCurrent(this);
	}

	final void setID(String id) {
		transactionId = id;
	}

	final void reportError(Exception e) {
		System.out.println("Licensor: " + e);
	}

	final void showFatalError(Exception e) {
		deleteAll();
		setTitle("Error");
		append(e.getMessage());
		addCommand(menuCommand);
		Display.getDisplay(midlet).setCurrent(this);
	}

	final void endProgress() {
		// Clears the form only while the gauge is up, so later calls leave newer content alone.
		if (progress != null) {
			deleteAll();
			progress = null;
		}
	}

	final void updateProgress() {
		if (progress != null) {
			progress.setLabel("Connecting...");
		}
	}

	final void handleSecurityDenied() {
		app.restartApp();
	}

	/**
	 * The game menu shown before exit: the menu rows cached from the server (UTF id, label and link
	 * each), else Start, Login and Exit.
	 */
	private void showMenu() {
		Vector rows = new Vector();
		DataInputStream data = AdCacheStore.openCachedData();
		try {
			// Each row is three UTF strings. A row cut short throws, and the rows read before it
			// are still shown.
			while (data != null && data.available() > 0) {
				String id = data.readUTF();
				String label = data.readUTF();
				String link = data.readUTF();
				// The priority is the row's index, so the menu keeps the cached order.
				LabeledCommand row = new LabeledCommand(id, label, Command.SCREEN, rows.size());
				if (link.length() > 0) {
					// An empty link means the row has none. dispatch looks the link up with the
					// same row object.
					links.put(row, link);
				}
				rows.addElement(row);
			}
		} catch (IOException e) {
			reportError(e);
		}
		// With no cached rows, e.g. before any check, the three built-in rows are used.
		if (rows.isEmpty()) {
			rows.addElement(new LabeledCommand("cmd:start", "Start", Command.SCREEN, 0));
			rows.addElement(new LabeledCommand("cmd:login", "Login", Command.SCREEN, 1));
			rows.addElement(new LabeledCommand("cmd:exit", "Exit", Command.EXIT, 2));
		}
		LabeledCommand[] items = new LabeledCommand[rows.size()];
		rows.copyInto(items);
		Display.getDisplay(midlet).setCurrent(new MenuCanvas(this, items));
	}

	/**
	 * Does the job of a menu row: start, login and exit by id; any other row opens its link.
	 */
	final void dispatch(LabeledCommand command) {
		String id = command.getId();
		if ("cmd:start".equals(id)) {
			app.restartApp();
		} else if ("cmd:login".equals(id)) {
			send("login", null);
		} else if ("cmd:exit".equals(id)) {
			app.finishApp();
		} else if (links.get(command) != null) {
			new UrlCommandListener(this, (String) links.get(command), command.getIconPath()).commandAction(command, null);
		}
	}

	final void openUrl(String url, String iconPath) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
			reportError(e);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == gotoGameCommand) {
			// Removed first so the command does not reappear the next time this form is shown.
			removeCommand(gotoGameCommand);
			adCache.runPendingAds();
			app.restartApp();
		} else if (command == menuCommand) {
			removeCommand(menuCommand);
			showMenu();
		}
	}
}
