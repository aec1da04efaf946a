// Stand-in for the messaging server, which can't be had: a single-file program that listens on
// loopback, sends each client the contacts from its arguments, and prints one line for each
// packet it receives (type, to, flag, text). Run: java stubs/ChatServer.java PORT ID=NAME ...
// where +ID=NAME is a contact that still awaits authorization.
import java.io.*;
import java.net.*;

public class ChatServer {
    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 5, InetAddress.getLoopbackAddress());
        while (true) {
            Socket client = server.accept();
            new Thread(() -> serve(client, args)).start();
        }
    }

    static void serve(Socket client, String[] args) {
        try (client) {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            for (int i = 1; i < args.length; i++) {
                String contact = args[i].replaceFirst("^\\+", "");
                int eq = contact.indexOf('=');
                out.writeInt(0);
                out.writeUTF(contact.substring(0, eq));
                out.writeBoolean(args[i].startsWith("+"));
                out.writeUTF(contact.substring(eq + 1));
            }
            out.flush();
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                System.out.println(in.readInt() + " " + in.readUTF() + " " + in.readBoolean() + " " + in.readUTF());
            }
        } catch (IOException e) {
            System.out.println("closed: " + e);
        }
    }
}
