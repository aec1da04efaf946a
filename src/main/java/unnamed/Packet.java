package unnamed;

/**
 * Types sent: 1..3 a message of that kind, 4 authorization granted or denied, 5 authorization
 * request, 6 contact sync, 7 status, 8 keep-alive. The server sends each contact as type 0.
 */
public final class Packet {
    public int type;
    public String to;
    public boolean flag;
    public String text;

    /**
     * Written in this field order by TaskQueue.add; "1 1 false hi" is kind 1 sent to contact 1.
     */
    public Packet(int type, String to, boolean flag, String text) {
        this.type = type;
        this.to = to;
        this.flag = flag;
        this.text = text;
    }
}
