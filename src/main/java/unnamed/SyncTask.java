package unnamed;

/**
 * Tells the server of a change to a contact: op 3 a rename, op 5 an authorization request.
 */
public final class SyncTask extends PacketTask {
    public SyncTask(Session session, int op) {
        // Text is the op and the name, for example op 3 with name "Anna" gives "6 1 false 3 Anna".
        super(new Packet(6, session.getText(0), false, op + " " + session.getText(1)));
    }
}
