/*
 * Sends messages through TaskQueue and keeps the main list's rows in step with Jimm.sessions.
 */
package unnamed;

import javax.microedition.lcdui.List;

import jimm.Jimm;

public final class MessageSender {
    public static int sentCount;

    /** Sends to the session whose editor is active, as a message of the given kind. */
    public static void send(String text, int kind) {
        // Session.active must be set, as the editor does; with null, building the MessageTask
        // fails on the session.
        Message message = new OutgoingMessage(Settings.ids[0], Session.active, kind, IdGenerator.next(false), text);
        // Counted before the write, so a failed send still counts.
        sentCount++;
        try {
            TaskQueue.add(new MessageTask(message));
        } catch (ProtocolException e) {
            // A write failure becomes an alert rather than being thrown to the caller; a fatal one
            // also closes the connection.
            ProtocolException.handle(e);
        }
    }

    public static String getSourceId() {
        return Settings.ids[0];
    }

    public static void refresh() {
        List list = Jimm.list;
        // Existing rows are overwritten in place and missing ones appended; rows are never
        // removed, so the list only grows.
        for (int i = 0; i < Jimm.sessions.size(); i++) {
            String name = ((Session) Jimm.sessions.elementAt(i)).getText(1);
            if (i < list.size()) {
                list.set(i, name, null);
            } else {
                list.append(name, null);
            }
        }
    }

    public static void applyChanges(Session session, boolean unused, boolean unused2) {
        refresh();
    }

    public static void applyChanges(boolean notifyChanged, boolean sizeChanged) {
        refresh();
    }
}
