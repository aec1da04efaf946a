/*
 * A text screen for renaming a session, pre-filled with the session's current name (text 1). OK
 * passes the entered text to saveName and then shows okScreen, while back shows cancelScreen.
 * saveName ignores null, empty or unchanged names. Otherwise it stores the name, refreshes the
 * sender, queues a SyncTask when session flag 8 is clear, and applies the change to the sender and
 * the message log.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class NameEditor extends TextBox implements CommandListener, Screen {
    private Command backCommand;
    private Command okCommand;

    public Screen cancelScreen;
    public Screen okScreen;
    public Session session;

    public NameEditor(Session session, Screen cancelScreen, Screen okScreen) {
        // Capacity is 1000, and the current name must fit, because a TextBox constructor throws
        // when its initial text exceeds the maximum size.
        super(StringTable.get("35"), session.getText(1), 1000, TextField.INITIAL_CAPS_SENTENCE);

        backCommand = new Command(StringTable.get("_0"), Command.BACK, 0);
        okCommand = new Command(StringTable.get("20"), Command.OK, 2);

        this.cancelScreen = cancelScreen;
        this.okScreen = okScreen;
        this.session = session;

        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        Screen next;
        if (command == okCommand) {
            NameEditor.saveName(session, getString());
            next = okScreen;
        } else if (command == backCommand) {
            next = cancelScreen;
        } else {
            return;
        }
        next.show();
    }

    public void show() {
        Jimm.display.setCurrent(this);
    }

    public static void saveName(Session session, String name) {
        if (name != null) {
            if (name.length() == 0) {
                return;
            }
            // For an unchanged name, nothing is stored, queued or renamed.
            if (session.getText(1).equals(name)) {
                return;
            }
            try {
                session.setText(1, name);
                MessageSender.refresh();
                if (!session.isFlag(8)) {
                    TaskQueue.add(new SyncTask(session, 3));
                }
            } catch (ProtocolException e) {
                ProtocolException.handle(e);
                if (e.fatal) {
                    return;
                }
            } catch (Exception ignored) {
            }
            // Reached after success, after a non-fatal ProtocolException and after any other
            // Exception, so the sender and the log still see the rename; only a fatal error skips
            // it.
            MessageSender.applyChanges(session, true, true);
            MessageLog.rename(session.getText(0), name);
        }
    }
}
