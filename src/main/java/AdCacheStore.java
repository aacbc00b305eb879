/*
 * Caches downloaded ads in the device's RMS record stores and later chooses which cached ads to
 * show. receiveAd holds the menu-options response in memory until storeCache writes it into the
 * "AdCacheTOC" store, together with the ad ids and settings. Each other ad becomes a
 * RecordStoreSaver for a store named "AdCache" plus a byte id; it is either started on a separate
 * thread or kept in pendingAds until runPendingAds runs it. startCollecting must come before
 * receiveAd and storeCache, because both use recordIds, and storeCache clears it again.
 * loadCachedAds and loadAd read the stores, checking pendingAds first, to pick eligible ads and
 * count each showing down; the static helpers map numbered records to strings, numbers and bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AdCacheStore implements AdHandler, TaskListener {
    /**
     * The Licensor that receives chosen ads, errors and the fallback info screen; it also supplies
     * the context handed to each saver.
     */
    private final Licensor owner;
    /**
     * Written only by storeCache from the ShowAdsImmediately header and read by start; it stays
     * false until storeCache reaches that step.
     */
    private boolean showImmediately;
    /**
     * The one background saver that may still be writing; joinLoader waits on it before another
     * saver starts or the TOC is written.
     */
    private RecordStoreSaver loader;
    /**
     * Ids of the ads received since startCollecting, in arrival order; null before that call and
     * again after storeCache.
     */
    private Vector recordIds;
    /**
     * Last id handed out: it starts at 0, so the first ad gets 1, and after 127 the byte wraps to
     * -128.
     */
    private byte adSequence;
    /**
     * Headers and body of the menu-options response, kept until storeCache writes them into the
     * TOC.
     */
    private Hashtable headers;
    private byte[] body;

    public AdCacheStore(Licensor owner) {
        this.owner = owner;
    }

    /**
     * Appends "presentation=info@millis" to TOC record 5, with a space between entries. If record
     * 5 holds "a=0@1000", a call with ('b', "x") makes it "a=0@1000 b=x@" plus the current time.
     * The TOC is opened without create, so when it is missing nothing is written and the error is
     * dropped.
     */
    public static void recordCacheEntry(char presentation, String info) {
        if (info == null) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            StringBuffer buffer = new StringBuffer(readRecordString(store, 5, ""));
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            buffer.append(presentation).append('=').append(info).append('@').append(new Date().getTime());
            writeRecordString(store, 5, buffer.toString());
        } catch (RecordStoreException e) {
        } finally {
            Licensor.closeStore(store);
        }
    }

    /**
     * True only when TOC records 1, 2 and 3 (name, user id, token) can all be read; a missing
     * store gives false.
     */
    public static boolean hasCompleteCache() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            if (readRecordString(store, 1, null) == null || readRecordString(store, 2, null) == null || readRecordString(store, 3, null) == null) {
            } else {
                return true;
            }
            return false;
        } catch (RecordStoreException e) {
            return false;
        } finally {
            Licensor.closeStore(store);
        }
    }

    /**
     * Returns name, user id and token in that order, each null if its record can't be read, or
     * null as a whole when the TOC is missing.
     */
    public static String[] readCacheTocFields() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            return new String[]{readRecordString(store, 1, null), readRecordString(store, 2, null), readRecordString(store, 3, null)};
        } catch (RecordStoreException e) {
            return null;
        } finally {
            Licensor.closeStore(store);
        }
    }

    /**
     * Record 11 holds the menu-options body written by storeCache; any failure, including a
     * missing store or record, gives null.
     */
    public static DataInputStream openCachedData() {
        RecordStore store = null;
        try {
            // The returned stream reads from a copy of record 11.
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            byte[] data = readRecordBytes(store, 11, null);
            if (data == null) {
                return null;
            }
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        } finally {
            Licensor.closeStore(store);
        }
    }

    /**
     * Reads how many ads may show at once (record 8, read as 1 when missing) and the cached ids
     * (record 4), then passes the chosen ids to licensor.showAds. When none qualify, each listed
     * AdCache store is deleted and false is returned.
     */
    public final boolean loadCachedAds(Licensor licensor, boolean reloading) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", false);
            int count = readRecordInt(store, 8, 1);
            byte[] ids = readRecordBytes(store, 4, null);
            byte[] selected = selectAdIds(ids, count, reloading);
            if (selected.length == 0) {
                if (ids != null) {
                    for (int i = 0; i < ids.length; i++) {
                        RecordStore.deleteRecordStore(new StringBuffer().append("AdCache").append(ids[i]).toString());
                    }
                }
                return false;
            }
            licensor.showAds(selected, reloading);
            return true;
        } catch (RecordStoreFullException e) {
            licensor.reportError(e);
            return false;
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {
            licensor.reportError(e);
            return false;
        } finally {
            Licensor.closeStore(store);
        }
    }

    /**
     * Uses up one showing of an ad by lowering its remaining count and writing it back, either to
     * record 4 of its store or to the in-memory pending entry. Returns {type, data}, or null when
     * the store can't be read; the matching transaction id goes to licensor.setID.
     */
    public final Object[] loadAd(Licensor licensor, String recordName) {
        RecordStoreSaver entry = (RecordStoreSaver) pendingAds.get(recordName);
        int remaining;
        String transactionIds;
        String type;
        byte[] data;
        if (entry == null) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(recordName, false);
                // A missing or non-numeric count reads as 1, so the first call writes 0 and
                // selectAdIds no longer treats the ad as eligible.
                remaining = readRecordInt(store, 4, 1) - 1;
                writeRecordInt(store, 4, remaining);
                transactionIds = readRecordString(store, 2, null);
                type = readRecordString(store, 6, null);
                data = readRecordBytes(store, 7, null);
            } catch (RecordStoreException e) {
                licensor.reportError(e);
                return null;
            } finally {
                Licensor.closeStore(store);
            }
        } else {
            remaining = parseIntOr(entry.count, 1) - 1;
            entry.count = Integer.toString(remaining);
            transactionIds = entry.transactionIds;
            type = entry.type;
            data = entry.record;
        }
        if (transactionIds != null) {
            // Splits on commas and keeps empty pieces, so "a,,b" gives three entries; a piece is
            // trimmed only when it is chosen.
            Vector list = new Vector();
            StringBuffer segment = new StringBuffer();
            for (int i = 0; i < transactionIds.length(); i++) {
                char ch = transactionIds.charAt(i);
                if (ch == ',') {
                    list.addElement(segment.toString());
                    segment.setLength(0);
                } else {
                    segment.append(ch);
                }
            }
            list.addElement(segment.toString());
            // Picks a transaction id by how many shows are used: with "a,b,c" and 2 remaining the
            // offset is 0 and id "a" is chosen; out-of-range offsets fall back to the first.
            int offset = list.size() - remaining - 1;
            if (offset >= list.size() || offset < 0) {
                offset = 0;
            }
            licensor.setID(((String) list.elementAt(offset)).trim());
        }
        return new Object[]{type, data};
    }

    /**
     * Keeps ads that have showings left, are not past their expiry time and suit the mode: "st"
     * ads only when loadNow is true, "en" ads only when it is false. If desired covers them all,
     * all are returned; otherwise desired distinct ids are picked at random. A desired of zero or
     * less gives an empty array.
     */
    private byte[] selectAdIds(byte[] ids, int desired, boolean loadNow) {
        if (ids == null) {
            return new byte[0];
        }
        long now = new Date().getTime();
        RecordStore store = null;
        Vector eligible = new Vector();
        for (int i = 0; i < ids.length; i++) {
            int remaining = 0;
            String placement = null;
            long expiry = 0L;
            byte id = ids[i];
            String recordName = new StringBuffer().append("AdCache").append(id).toString();
            RecordStoreSaver entry = (RecordStoreSaver) pendingAds.get(recordName);
            if (entry == null) {
                // If the store fails to open, remaining stays 0 and the ad is skipped. A missing
                // expiry becomes Long.MAX_VALUE, which never passes now.
                try {
                    store = RecordStore.openRecordStore(new StringBuffer().append("AdCache").append(id).toString(), false);
                    remaining = readRecordInt(store, 4, 1);
                    placement = readRecordString(store, 3, null);
                    expiry = readRecordLong(store, 5, Long.MAX_VALUE);
                } catch (RecordStoreException e) {
                } finally {
                    Licensor.closeStore(store);
                }
            } else {
                remaining = parseIntOr(entry.count, 1);
                expiry = parseLongOr(entry.expiryDate, Long.MAX_VALUE);
                placement = entry.placement;
            }
            // Example: with loadNow false, an "st" ad is dropped while "en" is not, and an "mx" ad
            // passes in either mode.
            if (remaining > 0 && expiry >= now && (!"st".equals(placement) || loadNow) && (!"en".equals(placement) || !loadNow)) {
                eligible.addElement(new Byte(id));
            }
        }
        if (desired >= eligible.size()) {
            return toByteArray(eligible);
        }
        Vector selected = new Vector();
        Random rng = new Random();
        // Picks by rejection, drawing again when the id is already in selected; desired is below
        // the eligible count here, so unpicked ids remain.
        for (int i = 0; i < desired; i++) {
            Byte id;
            do {
                id = (Byte) eligible.elementAt(Licensor.randomIndex(rng, eligible.size()));
            } while (selected.contains(id));
            selected.addElement(id);
        }
        return toByteArray(selected);
    }

    /**
     * Returns the stored bytes, or null on any failure such as a missing record.
     */
    private static byte[] readRecordBytes(RecordStore store, int recordId, byte[] fallback) {
        try {
            return store.getRecord(recordId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the record as decimal text; a missing or non-numeric record yields 1.
     */
    private static int readRecordInt(RecordStore store, int recordId, int fallback) {
        return parseIntOr(readRecordString(store, recordId, null), 1);
    }

    private static int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    public static long readRecordLong(RecordStore store, int recordId, long fallback) {
        return parseLongOr(readRecordString(store, recordId, null), fallback);
    }

    /**
     * Null or text that Long.parseLong rejects gives the fallback.
     */
    private static long parseLongOr(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Decodes with the platform default charset. An empty record gives "" rather than the
     * fallback, which covers only failures such as a missing record or a null store.
     */
    public static String readRecordString(RecordStore store, int recordId, String fallback) {
        try {
            return new String(store.getRecord(recordId));
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * The name goes in record 1, the user id in record 2 and the token in record 3.
     */
    public static boolean storeCacheToc(String name, String token, String userId) throws RecordStoreException {
        if (name == null || token == null || userId == null) {
            return false;
        }
        RecordStore store = null;
        try {
            // Opened with create set to true, so the first call builds the TOC, and writeRecord
            // adds records 1 to 3 in order.
            store = RecordStore.openRecordStore("AdCacheTOC", true);
            writeRecordString(store, 1, name);
            writeRecordString(store, 2, userId);
            writeRecordString(store, 3, token);
        } finally {
            Licensor.closeStore(store);
        }
        return true;
    }

    /**
     * Overwrites recordId when the store has already handed out that id. Otherwise it adds empty
     * records until the next id equals recordId, then adds the data. In a new store, writing id 4
     * adds empty records 1 to 3 and then the data as record 4, which relies on RMS numbering
     * records in sequence. Null data is stored as an empty record.
     */
    public static void writeRecord(RecordStore store, int recordId, byte[] data) throws RecordStoreException {
        if (data == null) {
            data = new byte[0];
        }
        if (store.getNextRecordID() > recordId) {
            store.setRecord(recordId, data, 0, data.length);
            return;
        }
        for (; store.getNextRecordID() < recordId; ) {
            try {
                store.addRecord(new byte[0], 0, 0);
            } catch (RecordStoreException ex) {
                throw new RecordStoreException(new StringBuffer().append("Failed at addRecord part 1.\n\n").append(ex).toString());
            }
        }
        try {
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreException ex) {
            throw new RecordStoreException(new StringBuffer().append("Failed at addRecord part 2.\n\n").append(ex).toString());
        }
    }

    private static void writeRecordInt(RecordStore store, int recordId, int value) throws RecordStoreException {
        writeRecordString(store, recordId, Integer.toString(value));
    }

    /**
     * A null value is stored as an empty record, which readRecordString later returns as "" and
     * not as its fallback.
     */
    public static void writeRecordString(RecordStore store, int recordId, String value) throws RecordStoreException {
        byte[] data = null;
        if (value != null) {
            data = value.getBytes();
        }
        writeRecord(store, recordId, data);
    }

    private static byte[] toByteArray(Vector ids) {
        byte[] value = new byte[ids.size()];
        for (int i = 0; i < value.length; i++) {
            value[i] = ((Byte) ids.elementAt(i)).byteValue();
        }
        return value;
    }

    /**
     * Menu-options responses are read whole into body and kept with their headers for storeCache.
     * Binary XHTML and image ads are packed into one record, given the next id and handed to a
     * saver; other types are ignored.
     */
    public final void receiveAd(Hashtable headers, String type, long length, InputStream in) throws IOException {
        if (type.equals("application/vnd.hovr.menu+options")) {
            this.headers = headers;
            body = new byte[(int) length];
            Licensor.readFully(in, 0, body);
            return;
        }
        if (type.equals("application/vnd.hovr.binary+xhtml") || type.startsWith("image")) {
            String count = (String) headers.get("Count");
            String nextId = (String) headers.get("TransactionIDs");
            String pres = (String) headers.get("GamePlacement");
            String header = (String) headers.get("ExpiryDate");
            // Record layout: the cacheMagic bytes, then each header as a UTF name and value, then
            // an empty name as the end marker, then the type and the payload length as a long,
            // then the payload.
            BufferOutputStream array = new BufferOutputStream(headers.size() * 30);
            DataOutputStream os = new DataOutputStream(array);
            for (int i = 0; i < Licensor.cacheMagic.length; i++) {
                os.writeByte(Licensor.cacheMagic[i]);
            }
            java.util.Enumeration e = headers.keys();
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                String value = (String) headers.get(name);
                os.writeUTF(name);
                os.writeUTF(value);
            }
            os.writeUTF("");
            os.writeUTF(type);
            os.writeLong(length);
            // The record is 64 bytes larger than header plus payload, and the payload is read in
            // right after the copied header bytes.
            byte[] record = new byte[array.getLength() + (int) length + 64];
            System.arraycopy(array.getBuffer(), 0, record, 0, array.getLength());
            Licensor.readFully(in, array.getLength(), record);
            adSequence = (byte) (adSequence + 1);
            // recordIds must already be set by startCollecting, or this throws a
            // NullPointerException.
            recordIds.addElement(new Byte(adSequence));
            RecordStoreSaver load = new RecordStoreSaver(new StringBuffer().append("AdCache").append(adSequence).toString(), owner.getContext(), nextId, pres, count, header, type, record);
            // "mx" and "st" ads wait in pendingAds until runPendingAds saves them, and loadAd and
            // selectAdIds read them from memory in the meantime.
            if ("mx".equals(pres) || "st".equals(pres)) {
                pendingAds.put(new StringBuffer().append("AdCache").append(adSequence).toString(), load);
                return;
            }
            // Only one background saver runs at a time: the previous one is joined, and any error
            // it raised is rethrown, before this one starts.
            joinLoader();
            loader = load;
            loader.start();
        }
    }

    /**
     * Waits for the last saver, then writes the TOC: ids to record 4, an emptied entry log to 5,
     * the current time to 6, the Interval, ConcurrentAds and MaxReports headers to 7 to 9, 0 to 10
     * and the menu body to 11. Any failure becomes a RuntimeException. The collected state is
     * cleared either way, so startCollecting must run again before more ads arrive.
     */
    public final void storeCache() {
        joinLoader();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("AdCacheTOC", true);
            writeRecord(store, 4, toByteArray(recordIds));
            writeRecordString(store, 5, "");
            long now = new Date().getTime();
            writeRecordString(store, 6, Long.toString(now));
            writeRecordString(store, 7, (String) headers.get("Interval"));
            writeRecordString(store, 8, (String) headers.get("ConcurrentAds"));
            writeRecordString(store, 9, (String) headers.get("MaxReports"));
            writeRecordInt(store, 10, 0);
            writeRecord(store, 11, body);
            showImmediately = Licensor.parseBoolean((String) headers.get("ShowAdsImmediately"), true);
        } catch (RecordStoreException e) {
            throw new RuntimeException(new StringBuffer().append("Failed to create record store.\n\n").append(e.toString()).toString());
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("Error encountered caching ads.\n\n").append(e.toString()).toString());
        } finally {
            body = null;
            headers = null;
            recordIds = null;
            Licensor.closeStore(store);
        }
    }

    public final void startCollecting() {
        recordIds = new Vector();
    }

    /**
     * If ads may show immediately and loadCachedAds finds some, showing them ends the step;
     * otherwise an 'a'="0" entry is logged and the app restarts.
     */
    public final void start() {
        if (showImmediately) {
            if (loadCachedAds(owner, true)) {
                return;
            }
        }
        recordCacheEntry('a', "0");
        owner.getApp().restartApp();
    }

    /**
     * A SecurityException goes only to handleSecurityDenied. Any other failure logs 'a'="0", is
     * reported, and turns the owner into an info screen; the casts need the owner to be a Form.
     */
    public final void fail(Exception ex) {
        if (ex instanceof SecurityException) {
            owner.handleSecurityDenied();
            return;
        }
        recordCacheEntry('a', "0");
        owner.reportError(ex);
        ((Form) owner).deleteAll();
        ((Displayable) owner).setTitle("Info");
        ((Form) owner).append("Please press Goto Game to continue.");
        owner.addCommand(owner.gotoGameCommand);
    }

    public final void finish() {
    }

    /**
     * A failed or interrupted saver surfaces here as a RuntimeException. The loader is cleared
     * only after a clean finish, so after a failure every later call throws again.
     */
    private void joinLoader() {
        if (loader != null) {
            if (loader.isAlive()) {
                try {
                    loader.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e.toString());
                }
            }
            Throwable thrown = loader.getError();
            if (thrown != null) {
                throw new RuntimeException(thrown.toString());
            }
            loader = null;
        }
    }

    /**
     * Runs each deferred saver on the calling thread, one after another; the entries stay in
     * pendingAds afterwards.
     */
    public final void runPendingAds() {
        Enumeration e = pendingAds.elements();
        while (e.hasMoreElements()) {
            ((RecordStoreSaver) e.nextElement()).run();
        }
    }

    /**
     * Deferred savers keyed by store name, such as "AdCache3".
     */
    private Hashtable pendingAds = new Hashtable();
}
