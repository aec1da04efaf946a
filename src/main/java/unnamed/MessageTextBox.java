/*
 * A standalone 500-character text screen, pre-filled from the string table. Its send command
 * queues the text as a packet for the session and moves to nextScreen, while back moves to
 * backScreen. The static sendMessage also queues a SyncTask when session flag 8 is set and then
 * clears that flag. sendStatus lowers session number 70 by one and queues a status packet.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class MessageTextBox extends TextBox implements Screen, CommandListener {
    private Command backCommand;
    private Command sendCommand;

    public Screen nextScreen;
    public Screen backScreen;
    public Session session;

    public MessageTextBox(Session session, Screen nextScreen, Screen backScreen) {
        super(StringTable.get("W4"), null, 500, TextField.INITIAL_CAPS_SENTENCE);

        backCommand = new Command(StringTable.get("_0"), Command.BACK, 0);
        sendCommand = new Command(StringTable.get("50"), Command.OK, 1);
        setString(StringTable.get("L4"));
        addCommand(backCommand);
        addCommand(sendCommand);
        setCommandListener(this);

        this.nextScreen = nextScreen;
        this.backScreen = backScreen;
        this.session = session;
    }

    public void show() {
        Jimm.display.setCurrent(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        Screen next;
        if (command == backCommand) {
            next = backScreen;
        } else if (command == sendCommand) {
            // Sends the text even when it is empty, because this path has no length check, unlike
            // MessageEditor.sendMessage.
            MessageTextBox.sendMessage(session, getString());
            next = nextScreen;
        } else {
            // Commands other than these two are ignored, and the screen stays shown.
            return;
        }
        next.show();
    }

    private static void sendMessage(Session session, String text) {
        try {
            TaskQueue.add(new PacketTask(new Packet(5, session.getText(0), false, text)));
            if (session.isFlag(8)) {
                TaskQueue.add(new SyncTask(session, 5));
            }
        } catch (ProtocolException e) {
            ProtocolException.handle(e);
            if (e.fatal) {
                return;
            }
        }
        // Flag 8 is also cleared after a non-fatal error; only a fatal error leaves it set.
        session.setFlag(8, false);
    }

    public static void sendStatus(Session session, boolean status) {
        // Lowered before queuing, so the number stays lowered whether or not the packet is queued.
        session.setNumber(70, session.getNumber(70) - 1);
        try {
            TaskQueue.add(new PacketTask(new Packet(4, session.getText(0), status, "")));
        } catch (ProtocolException e) {
            ProtocolException.handle(e);
            if (e.fatal) {
                return;
            }
        }
    }
}
