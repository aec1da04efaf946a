package unnamed;

/**
 * Stand-in for the program's string table: the strings are hidden behind keys, and this returns
 * the key itself (marked with n for the numbered form). No string is decoded.
 */
public final class StringTable {
    /**
     * Returns the key itself.
     */
    public static String get(String key) {
        return key;
    }

    /**
     * Numbered form: get("W0", 2) gives "W0#2".
     */
    public static String get(String key, int n) {
        return key + "#" + n;
    }
}
