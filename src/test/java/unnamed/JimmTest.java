package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import jimm.Jimm;

/** Starts the program once in the headless host, against a loopback server that keeps the packets. */
public class JimmTest {
    static final Vector packets = new Vector();
    static Jimm jimm;
    static Session ann;
    static Session bob;
    private static DataOutputStream out;
    private static StreamConnection connection;

    @Test
    public void startListsTheServersContacts() throws Exception {
        start();
        assertEquals("Ann", Jimm.list.getString(0));
        assertEquals("Bob", Jimm.list.getString(1));
        assertEquals("1", ann.getText(0));
        assertTrue(bob.isFlag(8) && TaskQueue.isConnected());
    }

    static synchronized void start() throws Exception {
        if (jimm == null) {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Settings.strings[0] = "localhost:" + server.getLocalPort();
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    DataOutputStream contacts = new DataOutputStream(socket.getOutputStream());
                    for (int i = 1; i <= 2; i++) {
                        contacts.writeInt(0);
                        contacts.writeUTF("" + i);
                        contacts.writeBoolean(i == 2);
                        contacts.writeUTF(i == 1 ? "Ann" : "Bob");
                    }
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        packets.addElement(in.readInt() + " " + in.readUTF() + " " + in.readBoolean() + " " + in.readUTF());
                    }
                } catch (IOException ignored) {
                }
            }).start();
            Headless.main(new String[] {"--usesystemclassloader", "jimm.Jimm"});
            waitFor(() -> Jimm.sessions.size() == 2);
            ann = (Session) Jimm.sessions.elementAt(0);
            bob = (Session) Jimm.sessions.elementAt(1);
            jimm = (Jimm) MIDletBridge.getCurrentMIDlet();
            out = TaskQueue.out;
            connection = TaskQueue.connection;
        }
        jimm.show();
        shows(Jimm.list);
        packets.clear();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next packet the server got, or null after a second. */
    static String next() throws InterruptedException {
        for (int i = 0; i < 20 && packets.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return packets.isEmpty() ? null : (String) packets.remove(0);
    }

    static Displayable shows(Displayable screen) throws InterruptedException {
        waitFor(() -> Jimm.display.getCurrent() == screen);
        return screen;
    }

    static Displayable after(Displayable previous) throws InterruptedException {
        waitFor(() -> Jimm.display.getCurrent() != previous);
        return Jimm.display.getCurrent();
    }

    /** Presses the command once the screen is shown, as the host does. */
    static void press(Command command, Displayable screen) throws InterruptedException {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shows(screen));
    }

    /** Presses the main screen's command on the session and returns the screen it opens. */
    static Displayable open(Session session, String command) throws Exception {
        Jimm.list.setSelectedIndex(Jimm.sessions.indexOf(session), true);
        press(command(jimm, command), Jimm.list);
        return after(Jimm.list);
    }

    static Command command(Object owner, String name) throws Exception {
        return (Command) field(owner instanceof Class ? (Class) owner : owner.getClass(), name).get(owner);
    }

    static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Makes each write fail as a lost connection does, until reconnect(). */
    static void breakConnection() {
        TaskQueue.connection = null;
        TaskQueue.out = new DataOutputStream(new PipedOutputStream());
    }

    static void reconnect() {
        TaskQueue.out = out;
        TaskQueue.connection = connection;
    }

    /** Waits for the error alert, then goes back to the main list. */
    static void dismissAlert() throws Exception {
        waitFor(() -> Jimm.display.getCurrent() instanceof Alert);
        start();
    }
}
