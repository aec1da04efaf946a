/*
 * A message being sent; the constructor sets every field except timestamp, which Message sets on
 * creation.
 */
package unnamed;

public final class OutgoingMessage extends Message {
    public OutgoingMessage(String ownId, Session session, int kind, int id, String text) {
        this.ownId = ownId;
        this.session = session;
        this.kind = kind;
        this.id = id;
        this.text = text;
    }
}
