/*
 * A screen that can be brought back; editors and forms call show on it to return.
 */
package unnamed;

public interface Screen {
    void show();
}
