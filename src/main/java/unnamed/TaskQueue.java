/*
 * Holds a single shared connection in static fields. connect starts a thread that opens a socket
 * to Settings.strings[0], keeps the output stream for add, and reads contact records into
 * Jimm.sessions until the stream fails. add writes each packet under the class lock, so writes
 * from the UI and the keep-alive timer do not interleave. A null out means disconnected: close
 * sets it, and the reader's saved error text becomes the message of the non-fatal error that add
 * then throws. The notifier instance owns the keep-alive timer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import jimm.Jimm;

/**
 * The connection to the server. A packet goes on the wire as its type, to, flag and text; the
 * server sends the contact list in the same form. The notifier sends the keep-alive packets.
 */
public final class TaskQueue implements Runnable {
    /**
     * The only instance with a timer; the ones that connect creates just run the reader.
     */
    public static final TaskQueue notifier = new TaskQueue();

    static StreamConnection connection;
    static DataOutputStream out;
    /**
     * Text of the last open or read failure; null until one happens.
     */
    private static String error;
    Timer timer;

    public static void connect() {
        new Thread(new TaskQueue()).start();
    }

    /** Opens the connection, then reads the contacts until it closes. */
    public void run() {
        try {
            connection = (StreamConnection) Connector.open("socket://" + Settings.strings[0]);
            DataInputStream in = connection.openDataInputStream();
            // out is set only after both streams open, so isConnected stays false until then.
            out = connection.openDataOutputStream();
            while (true) {
                // The packet type is read and dropped; every record is taken as a contact.
                in.readInt();
                Session session = new Session();
                session.setText(0, in.readUTF());
                session.setFlag(8, in.readBoolean());
                session.setText(1, in.readUTF());
                // Matches the row the session gets in the main list, since rows follow the
                // vector's order.
                session.index = Jimm.sessions.size();
                Jimm.sessions.addElement(session);
                MessageSender.refresh();
            }
        } catch (IOException e) {
            // Saved so later calls to add can report why the connection is down.
            error = e.toString();
            close();
        }
    }

    static void close() {
        // Cleared first so isConnected turns false even if closing fails; a null connection, as
        // after a failed open, ends in the ignored exception.
        out = null;
        try {
            connection.close();
        } catch (Exception ignored) {
        }
    }

    public static boolean isConnected() {
        return out != null;
    }

    public static synchronized void add(PacketTask task) throws ProtocolException {
        // Read once into a local, so a concurrent close cannot set it to null between the check
        // and the writes.
        DataOutputStream stream = out;
        if (stream == null) {
            // Not being connected is not fatal: the connection is not closed again, and the caller
            // just reports it.
            throw new ProtocolException(error, false);
        }
        try {
            stream.writeInt(task.packet.type);
            stream.writeUTF(task.packet.to);
            stream.writeBoolean(task.packet.flag);
            stream.writeUTF(task.packet.text);
            stream.flush();
        } catch (IOException e) {
            // A failed write is fatal, so ProtocolException.handle will close the connection.
            throw new ProtocolException(e.toString(), true);
        }
    }

    public static void setStatus(int statusFlags) throws ProtocolException {
        add(new PacketTask(new Packet(7, Settings.ids[0], false, String.valueOf(statusFlags))));
    }

    public void enable() {
        // Cancels any earlier timer, so calling enable twice leaves a single timer running.
        disable();
        // Minutes with a floor of 1; the default 5 gives 300000 ms, both as the first delay and as
        // the period.
        long period = Math.max(1, Settings.values[39]) * 60000L;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    // Skips while disconnected, and a failed write is dropped rather than shown.
                    if (isConnected()) {
                        add(new PacketTask(new Packet(8, Settings.ids[0], false, "")));
                    }
                } catch (ProtocolException ignored) {
                }
            }
        }, period, period);
    }

    public void disable() {
        if (timer != null) {
            timer.cancel();
        }
        // Lets callers, and the tests, see whether keep-alive is running.
        timer = null;
    }
}
