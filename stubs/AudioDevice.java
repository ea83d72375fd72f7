/*
 * Stand-in for the classroom audio device, for trying the app here: listens for UDP datagrams on
 * 127.0.0.1 (port 7262 unless given) and prints each command. It keeps a level (0 to 30) and a
 * mute flag, applies #AUD1[...] commands (M+ toggles mute, M0 unmutes, V+ and V- step the level,
 * [] only asks) and answers each with #AUD1[M<0|1>,V<level>];. Other commands are printed only.
 *
 * Run: java stubs/AudioDevice.java [port]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class AudioDevice {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7262;
        boolean muted = false;
        int level = 12;
        try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
            System.out.println("audio device listening on 127.0.0.1:" + port);
            byte[] buffer = new byte[1024];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                System.out.println(command);
                if (!command.startsWith("#AUD1[") || !command.endsWith("];")) {
                    continue;
                }
                for (String part : command.substring(6, command.length() - 2).split(",")) {
                    switch (part) {
                        case "M+" -> muted = !muted;
                        case "M0" -> muted = false;
                        case "V+" -> level = Math.min(30, level + 1);
                        case "V-" -> level = Math.max(0, level - 1);
                        default -> { }
                    }
                }
                byte[] reply = ("#AUD1[M" + (muted ? 1 : 0) + ",V" + level + "];").getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            }
        }
    }
}
