/*
 * Plain data for one message; timestamp is the creation time in milliseconds.
 */
package unnamed;

public class Message {
    public String ownId;
    public Session session;
    public int kind;
    public int id;
    public String text;
    public long timestamp = System.currentTimeMillis();
}
