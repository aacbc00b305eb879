/*
 * Background thread that writes one set of cached fields into a record store through AdCacheStore:
 * six strings at record ids 1 to 6 and a byte payload at id 7. Failures are not thrown; they are
 * kept for getError. Licensor.closeStore closes the store on both success and failure.
 */
import javax.microedition.rms.RecordStore;

final class RecordStoreSaver extends Thread {
	private String storeName;
	private String appId;
	String transactionIds;
	String placement;
	String count;
	String expiryDate;
	String type;
	byte[] record;
	private Exception error;

	public RecordStoreSaver(String storeName, String appId, String transactionIds, String placement, String count,
			String expiryDate, String type, byte[] record) {
		this.storeName = storeName;
		this.appId = appId;
		this.transactionIds = transactionIds;
		this.placement = placement;
		this.count = count;
		this.expiryDate = expiryDate;
		this.type = type;
		this.record = record;
	}

	public final void run() {
		// A count of "0" means nothing is written.
		if ("0".equals(count)) {
			return;
		}
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			// Yields between the groups of writes so other threads can run while storage is slow.
			Thread.yield();
			AdCacheStore.writeRecordString(rs, 1, appId);
			AdCacheStore.writeRecordString(rs, 2, transactionIds);
			AdCacheStore.writeRecordString(rs, 3, placement);
			AdCacheStore.writeRecordString(rs, 4, count);
			AdCacheStore.writeRecordString(rs, 5, expiryDate);
			AdCacheStore.writeRecordString(rs, 6, type);
			Thread.yield();
			AdCacheStore.writeRecord(rs, 7, record);
			// Drops the payload reference once it is written, so the buffer can be collected.
			record = null;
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
