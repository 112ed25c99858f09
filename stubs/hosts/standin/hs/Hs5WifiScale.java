package standin.hs;


import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an HS5 scale on the WiFi network: a UDP peer on 127.0.0.1:10000. It answers the
 * discovery query [B0 04 00 00 FF D0 CF] with its 135-byte IDPS (address 127.0.0.1 and the MAC the
 * caller gives) while it is on, and the host's commands [B0, L, 00, seq, A9, command, data, MAC,
 * sum] with [A0, L, 00, seq + 1, A9, command, data, MAC, sum]: the authentication (FA: its id and
 * two blocks under the placeholder key; FC: FD when the answer is right, else FE), the session (31
 * clock, 33 close), the offline records the caller gave (41 count, 42 one block), the users (51 add,
 * 53 delete). weigh() sends the events 35, 36, 37.
 */
public class Hs5WifiScale extends Thread {

    private final byte[] mac;
    private final DatagramSocket socket;
    private final byte[] records;
    private volatile boolean on = true;
    private SocketAddress host;
    private byte[] expected;
    private int sequence = 1;
    /** What the host set: "clock", "closed", and each user slot with its data. */
    public final Map<String, String> state = new ConcurrentHashMap<String, String>();

    /** macHex: 12 hex digits; records: the offline weighings, each (when, kg). */
    public Hs5WifiScale(String macHex, Object... records) throws IOException {
        this.mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(macHex.substring(2 * i, 2 * i + 2), 16);
        }
        this.records = ScaleData.records(0, records);
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 10000));
        setDaemon(true);
        start();
    }

    /** The scale leaves the network: it answers nothing more. */
    public void silence() {
        on = false;
        socket.close();
    }

    public void weigh(float live, float stable, float result) throws IOException {
        for (int[] event : new int[][] { { 0x35, Math.round(live * 10) }, { 0x36, Math.round(stable * 10) },
                { 0x37, Math.round(result * 10) } }) {
            send(host, sequence++, (byte) event[0], new byte[] { (byte) (event[1] >> 8), (byte) event[1] });
        }
    }

    private void send(SocketAddress to, int seq, byte command, byte[] data) throws IOException {
        byte[] packet = new byte[13 + data.length];
        packet[0] = (byte) 0xA0;
        packet[1] = (byte) (packet.length - 3);
        packet[3] = (byte) seq;
        packet[4] = (byte) 0xA9;
        packet[5] = command;
        System.arraycopy(data, 0, packet, 6, data.length);
        System.arraycopy(mac, 0, packet, 6 + data.length, 6);
        packet[packet.length - 1] = sum(packet, packet.length - 1);
        socket.send(new DatagramPacket(packet, packet.length, to));
    }

    private static byte sum(byte[] packet, int end) {
        int sum = 0;
        for (int i = 2; i < end; i++) {
            sum += packet[i];
        }
        return (byte) sum;
    }

    private byte[] idps() {
        byte[] packet = new byte[135];
        packet[0] = (byte) 0xA0;
        packet[1] = (byte) 0x84;
        packet[4] = (byte) 0xA9;
        packet[5] = (byte) 0xF0;
        byte[] name = "HS5".getBytes();
        System.arraycopy(name, 0, packet, 92, name.length);
        System.arraycopy(new byte[] { 127, 0, 0, 1 }, 0, packet, 124, 4);
        System.arraycopy(mac, 0, packet, 128, 6);
        packet[134] = sum(packet, 134);
        return packet;
    }

    private byte[] answer(byte command, byte[] data) {
        switch (command) {
        case (byte) 0xFA:
            byte[][] challenge = ScaleData.challenge(data);
            expected = challenge[1];
            byte[] blocks = new byte[49];
            blocks[0] = (byte) 0xFB;
            System.arraycopy(challenge[0], 0, blocks, 1, 48);
            return blocks;
        case (byte) 0xFC:
            return new byte[] { ScaleData.answered(expected, data) ? (byte) 0xFD : (byte) 0xFE };
        case 0x31:
            state.put("clock", Arrays.toString(data));
            break;
        case 0x33:
            state.put("closed", "yes");
            break;
        case 0x41:
            return new byte[] { 0x41, (byte) (records.length / 16) };
        case 0x42:
            byte[] block = new byte[records.length + 2];
            block[0] = 0x42;
            System.arraycopy(records, 0, block, 2, records.length);
            return block;
        case 0x51:
            state.put("user " + data[0], Arrays.toString(Arrays.copyOfRange(data, 1, data.length)));
            break;
        case 0x53:
            state.remove("user " + data[0]);
            break;
        default:
            return null;
        }
        return new byte[] { command };
    }

    @Override
    public void run() {
        byte[] buffer = new byte[256];
        try {
            while (on) {
                DatagramPacket received = new DatagramPacket(buffer, buffer.length);
                socket.receive(received);
                byte[] packet = Arrays.copyOf(buffer, received.getLength());
                if (packet.length == 7 && packet[5] == (byte) 0xD0) {
                    socket.send(new DatagramPacket(idps(), 135, received.getSocketAddress()));
                } else if (packet.length >= 13 && packet[4] == (byte) 0xA9) {
                    host = received.getSocketAddress();
                    byte[] reply = answer(packet[5], Arrays.copyOfRange(packet, 6, packet.length - 7));
                    if (reply != null) {
                        send(host, packet[3] + 1, reply[0], Arrays.copyOfRange(reply, 1, reply.length));
                    }
                }
            }
        } catch (IOException e) {
            on = false;
        }
    }
}
