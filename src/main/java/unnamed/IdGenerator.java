/*
 * Hands out increasing ids starting at 1; synchronized so two threads never get the same one.
 */
package unnamed;

public final class IdGenerator {
    private static int lastId;

    public static synchronized int next(boolean unused) {
        return ++lastId;
    }
}
