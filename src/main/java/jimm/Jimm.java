/*
 * Starts the program and runs its main screen. startApp loads the saved options, builds the
 * contact list with its commands, shows it, may start the keep-alive timer, and then opens the
 * server connection on a background thread. The connection thread fills the list rows through
 * MessageSender.refresh, one row per entry of sessions and in the same order, so a row's index is
 * its Session's index. commandAction handles exit and options directly. The other commands act on
 * the selected row: they open an editor screen, which gets this MIDlet back as the Screen to
 * return to, or they send a status.
 */
package jimm;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import unnamed.MessageEditor;
import unnamed.MessageTextBox;
import unnamed.NameEditor;
import unnamed.Screen;
import unnamed.Session;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.StringTable;
import unnamed.TaskQueue;

/**
 * The MIDlet. Its main screen lists the sessions by name; the commands act on the selected one.
 */
public class Jimm extends MIDlet implements CommandListener, Screen {
    /**
     * Set in startApp; every other screen in the program shows itself through this display.
     */
    public static Display display;
    /**
     * Shared with TaskQueue's reader thread, which appends each contact the server sends; row i of
     * list shows element i.
     */
    public static Vector sessions = new Vector();
    public static List list;

    /**
     * The labels are string-table keys; priorities 1 to 7 fix the order in which the host offers
     * the commands.
     */
    private Command writeCommand = new Command(StringTable.get("Z3"), Command.ITEM, 1);
    private Command requestCommand = new Command(StringTable.get("W4"), Command.ITEM, 2);
    private Command grantCommand = new Command(StringTable.get("g4"), Command.ITEM, 3);
    private Command denyCommand = new Command(StringTable.get("d4"), Command.ITEM, 4);
    private Command renameCommand = new Command(StringTable.get("35"), Command.ITEM, 5);
    private Command optionsCommand = new Command(StringTable.get("W0"), Command.SCREEN, 6);
    private Command exitCommand = new Command(StringTable.get("x0"), Command.EXIT, 7);

    protected void startApp() {
        display = Display.getDisplay(this);
        // Must come before the flag 40 check below and before connect, which reads the server
        // address from Settings.strings[0].
        Settings.load();
        list = new List(StringTable.get("c0"), List.IMPLICIT);
        list.addCommand(writeCommand);
        list.addCommand(requestCommand);
        list.addCommand(grantCommand);
        list.addCommand(denyCommand);
        list.addCommand(renameCommand);
        list.addCommand(optionsCommand);
        list.addCommand(exitCommand);
        list.setCommandListener(this);
        // The list is shown while still empty; rows appear as the server sends contacts.
        show();
        // Flag 40 turns on the periodic keep-alive, whose period in minutes is
        // Settings.values[39].
        if (Settings.flags[40]) {
            TaskQueue.notifier.enable();
        }
        // Returns at once; the contacts arrive later on the connection's own thread.
        TaskQueue.connect();
    }

    public void show() {
        display.setCurrent(list);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            notifyDestroyed();
        } else if (command == optionsCommand) {
            new SettingsForm(this);
        } else if (list.getSelectedIndex() >= 0) {
            Session session = (Session) sessions.elementAt(list.getSelectedIndex());
            // An IMPLICIT list fires SELECT_COMMAND when a row is picked, so picking a row opens
            // the editor just as the write command does.
            if ((command == writeCommand) || (command == List.SELECT_COMMAND)) {
                new MessageEditor(session, null, this, this).show();
            } else if (command == requestCommand) {
                new MessageTextBox(session, this, this).show();
            } else if (command == renameCommand) {
                new NameEditor(session, this, this).show();
            } else if ((command == grantCommand) || (command == denyCommand)) {
                // Grant and deny share one call; the boolean is true only for grant.
                MessageTextBox.sendStatus(session, command == grantCommand);
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
