/*
 * Edits and sends a chat message through one TextBox and five commands that are shared by every
 * editor instance. The constructor loads the given text into that box, rebuilding the box with a
 * larger capacity when the text does not fit, and makes the newest editor the box's listener.
 * commandAction sends the text directly or through a send-options dialog, inserts a smiley at the
 * caret recorded before the picker opened, or clears the box. show() marks the session active, and
 * each path that leaves the editor marks it inactive. sendMessage counts, logs, queues and, when
 * enabled, records an outgoing message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

public final class MessageEditor implements CommandListener, Screen {
    public Session session;
    public Screen cancelScreen;
    public Screen returnScreen;
    /**
     * Static, so the text and commands outlive a single editor; only the most recently constructed
     * editor is its listener.
     */
    public static TextBox inputBox = null;
    /**
     * Caret index saved when the smiley picker opens; the chosen smiley is spliced in at this
     * index later.
     */
    public int caretPosition;

    private static Command backCommand = new Command(StringTable.get("_0"), Command.BACK, 2);
    private static Command sendCommand = new Command(StringTable.get("50"), Command.ITEM, 1);
    /**
     * Insert and send option swap priorities depending on flags[46]. This is read once, when the
     * class initializes, so changing that setting later does not reorder the commands.
     */
    private static Command insertCommand = new Command(StringTable.get("83"), Command.ITEM, Settings.flags[46] ? 3 : 2);
    private static Command sendOptionCommand = new Command(StringTable.get("m7", 1), Command.ITEM, Settings.flags[46] ? 2 : 3);
    private static Command clearCommand = new Command(StringTable.get("Z0"), Command.ITEM, 4);

    public MessageEditor(Session session, String text, Screen cancelScreen, Screen returnScreen) {
        this.cancelScreen = cancelScreen;
        this.returnScreen = returnScreen;
        this.session = session;

        // Commands are attached only when a box is created, here or at the rebuild below, so a
        // reused box never gets them twice.
        if (inputBox == null) {
            inputBox = new TextBox(StringTable.get("Z3"), null, 1000, TextField.INITIAL_CAPS_SENTENCE);
            addCommands();
        }
        if (text != null) {
            try {
                // A text longer than the box capacity makes setString throw. The box is then
                // emptied, so it is recreated below.
                inputBox.setString(text);
            } catch (Exception e) {
                inputBox.setString("");
            } catch (OutOfMemoryError oome) {
                inputBox.setString(oome + "");
            }
            // The text did not fit into the current box: recreate it with a larger capacity
            boolean isEmpty = (inputBox.getString() == null) || (inputBox.getString().length() == 0);
            // An empty text also lands here, because setString("") leaves the box empty, so the
            // box is rebuilt with capacity (0 + 32) * 2 = 64.
            if (isEmpty) {
                try {
                    int len = text.length();
                    // Length is capped at 0xFFFF, so a 1500-character text gets capacity (1500 +
                    // 32) * 2 = 3064, and a capped one gets (65535 + 32) * 2 = 131134.
                    if (len > 0xFFFF) {
                        len = 0xFFFF;
                        text = text.substring(0, 0xFFFF);
                    }
                    inputBox = new TextBox(StringTable.get("Z3"), text, (len + 32) * 2, TextField.INITIAL_CAPS_SENTENCE);
                } catch (OutOfMemoryError oome) {
                    // If the larger box cannot be allocated, fall back to a default 1000-character
                    // box that holds the error text.
                    inputBox = new TextBox(StringTable.get("Z3"), "", 1000, TextField.INITIAL_CAPS_SENTENCE);
                    inputBox.setString(oome + "");
                }
                addCommands();
            }
        }
        // The title puts the session index before the label, so index 3 gives "3 " followed by the
        // label.
        inputBox.setTitle(session.index + " " + StringTable.get("Z3"));
        // Runs on every construction, so from now on the shared box reports its commands to this
        // editor.
        inputBox.setCommandListener(this);
    }

    private static void addCommands() {
        inputBox.addCommand(insertCommand);
        inputBox.addCommand(sendCommand);
        inputBox.addCommand(sendOptionCommand);
        inputBox.addCommand(backCommand);
        inputBox.addCommand(clearCommand);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            String text = inputBox.getString();
            // An empty box sends nothing, but the editor still returns to the return screen,
            // clears the box and deactivates the session.
            if (text.length() != 0) {
                sendMessage(session, text);
            }
            returnScreen.show();
            inputBox.setString("");
            session.setActive(false);
        }
        if (command == sendOptionCommand) {
            // Opens the options dialog with this editor as listener; the user's choice comes back
            // as a command that Commands.match(command, 5) recognises.
            Commands.open("m7", Commands.dialogStyle, this, 5, true);
            return;
        }
        if (command == backCommand) {
            cancelScreen.show();
            session.setActive(false);
            return;
        }
        if (Commands.match(command, 5) == 1) {
            String text = inputBox.getString();
            int option = -1;
            // Dialog index 0, 1 and 2 maps to send option 1, 2 and 3; any other index leaves the
            // option at -1.
            switch (Commands.selectedOption()) {
                case 0:
                    option = 1;
                    break;
                case 1:
                    option = 2;
                    break;
                case 2:
                    option = 3;
                    break;
            }
            if (text.length() != 0) {
                MessageSender.send(text, option);
            }
            returnScreen.show();
            inputBox.setString("");
            session.setActive(false);
            return;
        }
        if (command == insertCommand) {
            // Recorded before the picker takes over the display; the splice below reuses this
            // index.
            caretPosition = inputBox.getCaretPosition();
            Smileys.show(this, inputBox);
            return;
        }
        if (Smileys.isSmileyCommand(command)) {
            // Joined here because the host's insert() drops the character at the caret.
            String text = inputBox.getString();
            // With text "hello", caret 2 and smiley ":)", the result is "he :) llo".
            inputBox.setString(text.substring(0, caretPosition) + " " + Smileys.selectedText() + " " + text.substring(caretPosition));
        } else if (command == clearCommand) {
            inputBox.setString("");
        }
    }

    public void show() {
        Jimm.display.setCurrent(inputBox);
        session.setActive(true);
    }

    public static void sendMessage(Session session, String text) {
        // Null or empty text returns before any counter moves.
        if (text == null) {
            return;
        }
        if (text.length() == 0) {
            return;
        }
        // Three counters rise before queuing: the sender's total, the session's own count and
        // Settings.values[41].
        MessageSender.sentCount++;
        session.count++;
        Settings.values[41]++;
        Message message = new OutgoingMessage(Settings.ids[0], session, 1, IdGenerator.next(false), text);
        // The message is logged before it is queued, so a failed queue still leaves the log entry
        // and the raised counters.
        MessageLog.add(session.getText(0), text, message.id, session.index, message.timestamp, message.kind);
        try {
            TaskQueue.add(new MessageTask(message));
        } catch (ProtocolException e) {
            ProtocolException.handle(e);
            // Only a fatal error stops here and skips the history record; after a non-fatal error,
            // history is still written when flags[6] is set.
            if (e.fatal) {
                return;
            }
        }
        if (Settings.flags[6]) {
            HistoryWriter.write(session.getText(0), text, (byte) 1, MessageSender.getSourceId(), message.id);
        }
    }
}
