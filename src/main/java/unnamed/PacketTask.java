package unnamed;

/**
 * A packet waiting for TaskQueue. The other tasks only build their packet.
 */
public class PacketTask {
    public Packet packet;

    /**
     * Tasks differ only in the packet they build here.
     */
    public PacketTask(Packet packet) {
        this.packet = packet;
    }
}
