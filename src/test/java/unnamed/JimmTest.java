/*
 * Runs the whole program once in the MicroEmulator headless host against a loopback server, then
 * drives it as a user would: selecting rows, typing into screens and pressing commands through the
 * host's display access. The server sends two contacts, then records each packet it receives as a
 * "type to flag text" string, so tests compare packets as text. Setup runs only before the first
 * test and saves the live output stream and connection. Each test starts on the main list with no
 * pending packets. After each test the stream, the connection and Bob's flag 8 are restored, so
 * tests that break the connection do not affect later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import jimm.Jimm;

/** Starts the program once in the headless host, against a loopback server that keeps the packets. */
public class JimmTest {
    /**
     * Filled by the server thread and read by the tests; Vector synchronizes each call.
     */
    static final Vector packets = new Vector();
    static Jimm jimm;
    static Session ann;
    static Session bob;
    /**
     * The live stream and connection, saved once so reconnect can put them back.
     */
    private static DataOutputStream out;
    private static StreamConnection connection;

    @Before
    public synchronized void start() throws Exception {
        // jimm is null only before the first test, so the program starts once for the whole class.
        if (jimm == null) {
            // Port 0 picks a free port and the backlog is 1; strings[0] is set before the program
            // starts, so TaskQueue connects here.
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Settings.strings[0] = "localhost:" + server.getLocalPort();
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    DataOutputStream contacts = new DataOutputStream(socket.getOutputStream());
                    for (int i = 1; i <= 2; i++) {
                        // Each contact is type 0, id "1" or "2", a flag that is true only for Bob,
                        // then the name.
                        contacts.writeInt(0);
                        contacts.writeUTF("" + i);
                        contacts.writeBoolean(i == 2);
                        contacts.writeUTF(i == 1 ? "Ann" : "Bob");
                    }
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // Loops until the socket closes; each received packet becomes one string.
                    while (true) {
                        packets.addElement(in.readInt() + " " + in.readUTF() + " " + in.readBoolean() + " " + in.readUTF());
                    }
                } catch (IOException ignored) {
                }
            }).start();
            // The system class loader lets the MIDlet share this class's view of the static fields
            // such as Jimm.sessions and TaskQueue.out.
            Headless.main(new String[] {"--usesystemclassloader", "jimm.Jimm"});
            // Both contacts must be read before the sessions are taken by index.
            waitFor(() -> Jimm.sessions.size() == 2);
            ann = (Session) Jimm.sessions.elementAt(0);
            bob = (Session) Jimm.sessions.elementAt(1);
            jimm = (Jimm) MIDletBridge.getCurrentMIDlet();
            out = TaskQueue.out;
            connection = TaskQueue.connection;
        }
        // Returns to the main list even if the previous test left another screen showing.
        jimm.show();
        shows(Jimm.list);
        // Drops packets a previous test left unread, so next() sees only this test's packets.
        packets.clear();
        // Reset to 3 before every test, so each starts from the same value.
        Settings.longValues[0] = 3;
    }

    @After
    public void reconnect() {
        TaskQueue.out = out;
        TaskQueue.connection = connection;
        // Bob starts each test awaiting authorization, as the server sent him.
        bob.setFlag(8, true);
    }

    /** Makes each write fail as a lost connection does. */
    private static void breakConnection() {
        // The piped stream has no reader, so each write throws IOException, which add turns into a
        // fatal error; the null connection makes close's exception the ignored one.
        TaskQueue.connection = null;
        TaskQueue.out = new DataOutputStream(new PipedOutputStream());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 80 times at 25 ms, about 2 seconds, then fails the test if the condition is
        // still false.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next packet the server got, or null after a second. */
    private static String next() throws InterruptedException {
        // Polls up to 20 times at 50 ms before giving up with null.
        for (int i = 0; i < 20 && packets.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return packets.isEmpty() ? null : (String) packets.remove(0);
    }

    private static Displayable shows(Displayable screen) throws InterruptedException {
        waitFor(() -> Jimm.display.getCurrent() == screen);
        return screen;
    }

    private static Displayable after(Displayable previous) throws InterruptedException {
        waitFor(() -> Jimm.display.getCurrent() != previous);
        return Jimm.display.getCurrent();
    }

    /** Presses the command once the screen is shown, as the host does. */
    private static void press(Command command, Displayable screen) throws InterruptedException {
        // shows waits until the screen is current first, so the command never reaches a screen the
        // host has not shown yet.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, shows(screen));
    }

    /** Presses the main screen's command on the session and returns the screen it opens. */
    private static Displayable open(Session session, String command) throws Exception {
        // The index in sessions is the row index, because rows follow the vector.
        Jimm.list.setSelectedIndex(Jimm.sessions.indexOf(session), true);
        press(command(jimm, command), Jimm.list);
        // Returns whatever screen replaces the list once it changes.
        return after(Jimm.list);
    }

    private static Command command(Object owner, String name) throws Exception {
        // A Class owner reads a static field, and an object reads a field of its own class;
        // setAccessible below allows private ones.
        return (Command) field(owner instanceof Class ? (Class) owner : owner.getClass(), name).get(owner);
    }

    private static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Waits for the error alert, then goes back to the main list. */
    private void dismissAlert() throws Exception {
        // The alert appears only after ProtocolException.handle's delay; start then returns to the
        // list and clears the packets.
        waitFor(() -> Jimm.display.getCurrent() instanceof Alert);
        start();
    }

    @Test
    public void startListsTheServersContacts() {
        // Rows follow the order the server sent the contacts.
        assertEquals("Ann", Jimm.list.getString(0));
        assertEquals("Bob", Jimm.list.getString(1));
        assertEquals("1", ann.getText(0));
        assertTrue(bob.isFlag(8) && TaskQueue.isConnected());
    }

    // Message editor

    private static TextBox editor(String command) throws Exception {
        // MessageEditor keeps its text box in a static field, so the helper can press its commands
        // without a reference.
        TextBox box = MessageEditor.inputBox;
        press(command(MessageEditor.class, command), box);
        return box;
    }

    private static void choose(int index) throws Exception {
        // The choice list opens over the input box.
        List list = (List) after(MessageEditor.inputBox);
        list.setSelectedIndex(index, true);
        press(List.SELECT_COMMAND, list);
    }

    private static int history() throws Exception {
        // The history store name is "h" plus Ann's id "1".
        return RecordStore.openRecordStore("h1", true).getNumRecords();
    }

    private static String logged() {
        // Text of Ann's last logged entry, element 0 of its Object array.
        return (String) ((Object[]) ((Vector) MessageLog.entries.get("1")).lastElement())[0];
    }

    @Test
    public void sendsTheTextWithASmileyAtTheCaret() throws Exception {
        TextBox box = (TextBox) shows(open(ann, "writeCommand"));
        box.setString("hello");
        // Puts the host's caret at 3, between "hel" and "lo", by reflection into its text field.
        field(TextField.class, "caret").setInt(field(TextBox.class, "tf").get(box), 3);
        int history = history();
        editor("insertCommand");
        // Row 1 of the smiley list is ";-)".
        choose(1);
        editor("sendCommand");
        // Type 1 goes to Ann's id 1, and the text has the smiley spliced in at the caret.
        assertEquals("1 1 false hel ;-) lo", next());
        shows(Jimm.list);
        // Sending clears the box and returns to the list.
        assertEquals("", box.getString());
        assertEquals("hel ;-) lo", logged());
        // Each send adds exactly one history record.
        assertEquals(history + 1, history());
    }

    @Test
    public void dialogSendsTheChosenKindAndItsBackSendsNothing() throws Exception {
        ((TextBox) open(ann, "writeCommand")).setString("hi");
        editor("sendOptionCommand");
        // Back in the dialog sends nothing, so the only packet next() sees is the chosen send.
        press(command(Commands.class, "backCommand"), after(MessageEditor.inputBox));
        editor("sendOptionCommand");
        // Row 1 of the dialog sends as kind 2.
        choose(1);
        assertEquals("2 1 false hi", next());
        shows(Jimm.list);
    }

    @Test
    public void clearEmptiesAndBackSendsNothing() throws Exception {
        TextBox box = (TextBox) open(ann, "writeCommand");
        box.setString("draft");
        assertEquals("", editor("clearCommand").getString());
        box.setString("draft");
        editor("backCommand");
        shows(Jimm.list);
        // Back also clears the active session.
        assertNull(Session.active);
        assertNull(next());
        // A string of 1001 'x' characters, which the editor must show whole.
        String text = new String(new char[1001]).replace('\0', 'x');
        new MessageEditor(ann, text, jimm, jimm);
        assertEquals(text, MessageEditor.inputBox.getString());
    }

    @Test
    public void emptyTextSendsNothingAndOnlyAFatalErrorSkipsHistory() throws Exception {
        int sent = MessageSender.sentCount;
        // An empty text is not counted, so nothing is sent.
        MessageEditor.sendMessage(ann, "");
        assertEquals(sent, MessageSender.sentCount);
        int history = history();
        // Disconnected is non-fatal: the message is still logged and added to history.
        TaskQueue.out = null;
        MessageEditor.sendMessage(ann, "offline");
        assertEquals("offline", logged());
        assertEquals(history + 1, history());
        dismissAlert();
        // After a fatal write the message is logged in memory, but history stays at one more than
        // before, so no record is added.
        breakConnection();
        MessageEditor.sendMessage(ann, "failed");
        assertEquals("failed", logged());
        assertEquals(history + 1, history());
        assertFalse(TaskQueue.isConnected());
        dismissAlert();
    }

    // Contacts

    private static void request(String text) throws Exception {
        // Bob is the contact awaiting authorization.
        TextBox box = (TextBox) open(bob, "requestCommand");
        if (text != null) {
            box.setString(text);
        }
        press(command(box, "sendCommand"), box);
    }

    @Test
    public void renameShowsTheNameAndSyncsOnlyWithoutFlag8() throws Exception {
        TextBox editor = (TextBox) open(ann, "renameCommand");
        editor.setString("Anna");
        press(command(editor, "okCommand"), editor);
        // A rename sends a type 6 sync with op 3 and the new name.
        assertEquals("6 1 false 3 Anna", next());
        assertEquals("Anna", Jimm.list.getString(0));
        assertEquals("Anna", MessageLog.names.get("1"));
        // Empty or unchanged names and a rename while flag 8 is set all send nothing, as the final
        // next() shows; the last one still updates the row.
        NameEditor.saveName(ann, "");
        NameEditor.saveName(ann, "Anna");
        ann.setFlag(8, true);
        NameEditor.saveName(ann, "Ann");
        ann.setFlag(8, false);
        assertEquals("Ann", Jimm.list.getString(0));
        assertNull(next());
    }

    @Test
    public void requestSyncsOnlyWhileAwaitingThenGrantAndDeny() throws Exception {
        request("please");
        // A request sends type 5 with its text; while flag 8 is set, an op 5 sync follows.
        assertEquals("5 2 false please", next());
        assertEquals("6 2 false 5 Bob", next());
        // With no text typed, the request carries a string-table key, and no sync follows, since
        // the next packets are the grant and the deny.
        request(null);
        assertEquals("5 2 false L4", next());
        // Grant and deny each lower number 70 by one.
        int requests = bob.getNumber(70);
        press(command(jimm, "grantCommand"), Jimm.list);
        press(command(jimm, "denyCommand"), Jimm.list);
        assertEquals("4 2 true ", next());
        assertEquals("4 2 false ", next());
        assertEquals(requests - 2, bob.getNumber(70));
    }

    @Test
    public void fatalErrorLeavesFlag8Set() throws Exception {
        breakConnection();
        request(null);
        // A failed request does not clear the awaiting flag.
        assertTrue(bob.isFlag(8));
        dismissAlert();
    }

    // Options

    private static void save(SettingsForm form) throws Exception {
        press(form.settings.saveCommand, form);
    }

    @Test
    public void savePushesStatusAndKeepsTheSettingsButCancelDoesNot() throws Exception {
        // Options works whatever row is selected; the form's items are reached by index.
        SettingsForm form = (SettingsForm) open(ann, "optionsCommand");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
        ((TextField) form.get(4)).setString("12");
        ((TextField) form.get(5)).setString("");
        // Kept to show that the save leaves values[33] as it was.
        int height = Settings.values[33];
        save(form);
        // Save sends a type 7 status from the own id 1000.
        assertEquals("7 1000 false 3", next());
        shows(Jimm.list);
        // Cleared so load has to bring 12 back from the store.
        Settings.values[32] = 0;
        Settings.load();
        assertEquals(12, Settings.values[32]);
        assertEquals(height, Settings.values[33]);
        form = (SettingsForm) open(ann, "optionsCommand");
        // The reopened form shows the saved choice.
        assertTrue(((ChoiceGroup) form.get(1)).isSelected(0));
        ((TextField) form.get(4)).setString("99");
        // Cancel discards the 99, so values[32] stays 12.
        press(form.settings.cancelCommand, form);
        shows(Jimm.list);
        assertEquals(12, Settings.values[32]);
    }

    @Test
    public void saveFollowsFlag40AndPushesNoStatusOffline() throws Exception {
        SettingsForm form = (SettingsForm) open(ann, "optionsCommand");
        ((ChoiceGroup) form.get(8)).setSelectedIndex(0, true);
        // Ticking item 8's option starts the keep-alive timer on save.
        save(form);
        assertNotNull(TaskQueue.notifier.timer);
        form = (SettingsForm) open(ann, "optionsCommand");
        ((ChoiceGroup) form.get(8)).setSelectedIndex(0, false);
        // The second save runs offline, so its status is not sent.
        TaskQueue.out = null;
        save(form);
        shows(Jimm.list);
        assertNull(TaskQueue.notifier.timer);
        // The only packet is the first save's status.
        assertEquals("7 1000 false 3", next());
        assertNull(next());
    }

    @Test
    public void fatalStatusErrorLeavesTheFormOpen() throws Exception {
        SettingsForm form = (SettingsForm) open(ann, "optionsCommand");
        ((TextField) form.get(9)).setString("7");
        breakConnection();
        save(form);
        // The value is stored even though the status write fails.
        assertEquals(7, Settings.values[39]);
        // The form stays up so the user can retry.
        shows(form);
        dismissAlert();
    }

    @Test
    public void imageLabelTakesItsMinimumSize() {
        // A 50x10 image with minimums 40x20: width 50 comes from the image and height 20 from the
        // minimum.
        ImageLabel label = new ImageLabel(Image.createImage(50, 10), "L", 40, 20);
        assertEquals(50, label.getPrefContentWidth(-1));
        assertEquals(20, label.getPrefContentHeight(-1));
    }
}
