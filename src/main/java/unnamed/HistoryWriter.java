/*
 * Serialises one history entry into bytes and adds it as a new record; each call opens and closes
 * the store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Appends history records to the record store "h" + the contact's key.
 */
public final class HistoryWriter {
    public static void write(String key, String text, byte direction, String sourceId, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Record layout is text, direction byte, source id, id, then the time in milliseconds;
            // a reader must use the same order.
            out.writeUTF(text);
            out.writeByte(direction);
            out.writeUTF(sourceId);
            out.writeInt(id);
            out.writeLong(System.currentTimeMillis());
            byte[] data = bytes.toByteArray();
            // Opened with create set, so a contact's first entry creates its store.
            RecordStore store = RecordStore.openRecordStore("h" + key, true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}
