import javax.microedition.rms.RecordStore;

/**
 * Saves seven records on a background thread. Any failure is kept for getError instead of being
 * thrown.
 */
final class RecordStoreSaver extends Thread {
	private String storeName;
	private String url;
	String userId;
	String password;
	String flag;
	String param4;
	String param5;
	byte[] extra;
	private Exception error;

	public RecordStoreSaver(String nameAddr, String url, String userId, String password, String flag, String p5,
			String p6, byte[] extra) {
		storeName = nameAddr;
		this.url = url;
		this.userId = userId;
		this.password = password;
		this.flag = flag;
		param4 = p5;
		param5 = p6;
		this.extra = extra;
	}

	public final void run() {
		// A flag of "0" means nothing is written.
		if ("0".equals(flag)) {
			return;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			Thread.yield();
			// The record ids 1 to 7 are fixed positions, so readers depend on this order.
			AdCacheStore.writeRecordString(rs, 1, url);
			AdCacheStore.writeRecordString(rs, 2, userId);
			AdCacheStore.writeRecordString(rs, 3, password);
			AdCacheStore.writeRecordString(rs, 4, flag);
			AdCacheStore.writeRecordString(rs, 5, param4);
			AdCacheStore.writeRecordString(rs, 6, param5);
			Thread.yield();
			AdCacheStore.writeRecord(rs, 7, extra);
			// Drops the byte buffer once it is stored so the thread does not keep it in memory.
			extra = null;
		} catch (Exception e) {
			error = e;
		} finally {
			Licensor.closeStore(rs);
		}
		return;
	}

	public final Exception getError() {
		return error;
	}
}
