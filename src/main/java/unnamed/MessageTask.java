/*
 * Wraps a message as a packet whose type is the message's kind, addressed to the session's text 0.
 */
package unnamed;

public final class MessageTask extends PacketTask {
    public MessageTask(Message message) {
        super(new Packet(message.kind, message.session.getText(0), false, message.text));
    }
}
