/*
 * Holds the program's options in static arrays and saves them as one record in the store
 * "settings". load and save walk the arrays in the same interleaved order. Any change to array
 * sizes or order must be made in both methods, and a record written with other sizes is then read
 * out of step. Other classes read and write the arrays directly; save persists them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Options, kept in the record store "settings". strings[0] is the server's host:port and ids[0]
 * the own id.
 */
public final class Settings {
    /**
     * Indexed by number throughout the program; for example, flag 40 enables the keep-alive and
     * values[39] is its period in minutes.
     */
    public static boolean[] flags = new boolean[80];
    public static int[] values = new int[60];
    public static String[] strings = new String[30];
    public static long[] longValues = new long[1];
    public static String[] ids = {"1000"};

    static {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "";
        }
        strings[0] = "localhost:5190";
        flags[6] = true;
        // Default keep-alive period of 5 minutes.
        values[39] = 5;
    }

    public static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // A new store has no record, so the defaults above stay.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // For each i, the order is flag i, then value i while i < 60, then string i while
                // i < 30: 170 items before the long and the id.
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = in.readBoolean();
                    if (i < values.length) {
                        values[i] = in.readInt();
                    }
                    if (i < strings.length) {
                        strings[i] = in.readUTF();
                    }
                }
                longValues[0] = in.readLong();
                ids[0] = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rewrites the whole record from the current arrays.
     */
    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < flags.length; i++) {
                out.writeBoolean(flags[i]);
                if (i < values.length) {
                    out.writeInt(values[i]);
                }
                if (i < strings.length) {
                    out.writeUTF(strings[i]);
                }
            }
            out.writeLong(longValues[0]);
            out.writeUTF(ids[0]);
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // setRecord needs record 1 to exist, so a new store first gets an empty record; the
            // first record added gets id 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}
