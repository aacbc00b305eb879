import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * WRAPPER started as the phone starts it, from the JAD's properties: the check's progress, the
 * refusal's Info screen, then Goto Game and the game.
 */
public class StartTest {
	@Test
	public void theCheckShowsProgressThenInfoAndGotoGameStartsTheGame() throws Exception {
		// a server of the test's own that refuses, but only once the test has seen the progress
		final CountDownLatch answer = new CountDownLatch(1);
		// Port 0 takes any free port; the JAD copy below is rewritten to it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Holding the reply keeps the progress Gauge on screen until the test has checked
				// it.
				answer.await();
				// A length of -1 sends the 403 with no body.
				exchange.sendResponseHeaders(403, -1);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		server.start();
		String jad = new String(Files.readAllBytes(Paths.get("target/game.jad")), "UTF-8").replaceAll(
				"Licensor-URL: .*", "Licensor-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/check");
		Files.write(Paths.get("target/start-test.jad"), jad.getBytes("UTF-8"));
		// Phone boots only once per JVM, so this JAD takes effect only if no other test class
		// booted first.
		Phone.boot("target/start-test.jad");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.current() instanceof Licensor && ((Licensor) Phone.current()).size() > 0
						&& ((Licensor) Phone.current()).get(0) instanceof Gauge;
			}
		}, 10000);
		assertEquals(Phone.midlet.getAppProperty("MIDlet-Name"), Phone.current().getTitle());
		answer.countDown();
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return "Info".equals(Phone.current().getTitle());
			}
		}, 10000);
		Licensor licensor = (Licensor) Phone.current();
		assertEquals("Please press Goto Game to continue.", ((StringItem) licensor.get(0)).getText());
		licensor.commandAction(licensor.gotoGameCommand, licensor);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.current() instanceof GameScreen;
			}
		}, 10000);
		server.stop(0);
	}
}
