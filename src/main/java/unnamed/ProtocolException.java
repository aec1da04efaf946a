package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import jimm.Jimm;

public final class ProtocolException extends Exception {
    /**
     * True when the connection is lost; handle() then closes it.
     */
    public boolean fatal;

    public ProtocolException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    /**
     * A fatal error closes the connection. The alert waits until the caller has shown its next
     * screen, and returns to that screen.
     */
    public static void handle(final ProtocolException e) {
        if (e.fatal) {
            // Closed before the alert, so isConnected() is false at once and later sends throw
            // non-fatal errors.
            TaskQueue.close();
        }
        new Thread() {
            public void run() {
                try {
                    // After 500 ms, whatever screen is current becomes the alert's return screen;
                    // a screen set later replaces the alert.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                Jimm.display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR), Jimm.display.getCurrent());
            }
        }.start();
    }
}
