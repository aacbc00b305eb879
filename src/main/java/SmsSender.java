/*
 * Sends one text message on a new thread and reports progress through a shared static status: 1
 * while sending, 2 on success and 0 on any failure. The destination URL joins two GameStrings
 * pieces. The body is three ints read from a bundled resource, interleaved with fixed GameStrings
 * codes and ending with the instance's code. If that resource is missing or short, a fixed text is
 * used instead. Because status is static, concurrent senders overwrite each other's result.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends a text message through the wireless messaging API on a background thread.
public final class SmsSender implements Runnable {
	private String address; // Appended to the SMS URL prefix
	private byte code;
	private static String smsPrefix;
	private static byte status;
	static {
		smsPrefix = GameStrings.numericCodeB;
		String[] texts = { GameStrings.causeIntroText, GameStrings.notChinaText,
				GameStrings.cardExpiredText, GameStrings.lowBalanceText,
				GameStrings.phoneSignalText, GameStrings.otherText };
	}

	public SmsSender(byte code) {
		address = smsPrefix;
		this.code = code;
	}

	public SmsSender() {
		address = smsPrefix;
		// Without an explicit code, 14 goes into the payload.
		code = 14;
	}

	private String buildPayload() {
		String payload = null;
		InputStream in = getClass().getResourceAsStream(GameStrings.recordPath);
		String versionStr = null;
		if (in != null) {
			DataInputStream dis = new DataInputStream(in);
			try {
				// Order matters here: the three ints are read in sequence, each following its own
				// GameStrings separator, and an IOException leaves payload null.
				payload = new StringBuffer(String.valueOf(GameStrings.smsServiceCodeA)).append(dis.readInt())
						.append(GameStrings.smsServiceCodeW).append(dis.readInt())
						.append(GameStrings.smsServiceCodePS).append(dis.readInt())
						.append(GameStrings.smsServiceCodePM).append(code).toString();
			} catch (IOException e) {
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
			}
		}
		// Covers both a missing resource and a failed read.
		if (payload == null) {
			payload = GameStrings.smsServiceCodeFile;
		}
		return payload;
	}

	public final void send() {
		try {
			// Status is set before the thread starts, so getStatus reports sending right away.
			status = 1;
			new Thread(this).start();
		} catch (Exception e) {
		}
	}

	public static byte getStatus() {
		return status;
	}

	public final void run() {

		String url = new StringBuffer(String.valueOf(GameStrings.smsUrlPrefix)).append(address).toString();
		MessageConnection msgConn = null;
		try {
			msgConn = (MessageConnection) Connector.open(url);
			TextMessage textMsg = (TextMessage) msgConn.newMessage("text");
			textMsg.setAddress(url);
			String payload = buildPayload();
			textMsg.setPayloadText(payload);
			msgConn.send(textMsg);
			status = 2;
		} catch (Throwable t) {
			System.out.println(GameStrings.sendCaughtMessage);
			status = 0;
		}
		// The connection is closed whether or not the send succeeded.
		if (msgConn != null) {
			try {
				msgConn.close();
			} catch (IOException ioe) {
				System.out.println(GameStrings.closeConnectionMessage);
			}
		}
	}
}
