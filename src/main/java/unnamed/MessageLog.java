/*
 * Keeps message entries and display names in memory, both keyed by the contact's id string.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * In-memory log of each contact's messages, keyed by its text 0.
 */
public final class MessageLog {
    static Hashtable entries = new Hashtable();
    /**
     * Holds only the latest name per key; rename replaces it.
     */
    static Hashtable names = new Hashtable();

    public static void add(String key, String text, int id, int index, long timestamp, int kind) {
        Vector log = (Vector) entries.get(key);
        // A contact's first entry creates its list.
        if (log == null) {
            log = new Vector();
            entries.put(key, log);
        }
        // Each entry is an Object array of text, id, index, timestamp and kind, in that order;
        // readers index into it.
        log.addElement(new Object[] {text, new Integer(id), new Integer(index), new Long(timestamp), new Integer(kind)});
    }

    public static void rename(String key, String name) {
        names.put(key, name);
    }
}
