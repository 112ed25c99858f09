package standin.bg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.DeviceStandIn;

/**
 * Stand-in for the BG5 glucose meter (classic Bluetooth, an RFCOMM serial link; a device: not rebuilt), on the
 * stand-in base (tests: {@code @Config(shadows = ShadowSppDevice.class)}). Frames as in
 * notes/sdk_bg_hs.md 2: the host's [B0, n+2, 00, seq, A2, cmd, data..., sum]; each with a right sum gets the
 * reply [A0, L, 00, seq+1, A2, cmd, data..., sum]. It answers the EE read (a line that is not a frame) with an
 * "AT" line holding the EE that the caller gives at bytes 13 to 18, identifies itself with the product key that
 * the caller gives, keeps the clock, message, bottle id and code block that the host sends, and sends the events
 * that the caller asks for, each after the host's ack of the one before.
 */
public class BG5StandIn extends DeviceStandIn {
    private final String ee;
    private final MeterIdentity identity;
    private int sequence;
    /** The host's commands (A2 cmd data...) in order. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The host's acks of events: their sequence bytes. */
    public final List<Integer> acks = Collections.synchronizedList(new ArrayList<Integer>());

    public BG5StandIn(String mac, String ee, byte[] productKey) {
        super(mac, "BG5 " + mac.substring(12).replace(":", ""));
        this.ee = ee;
        this.identity = new MeterIdentity(productKey);
    }

    /** An event [A0, 07, A0, seq, A2, code, d6, d7, d8, sum]; waits for the host's ack. */
    public void event(int code, int d6, int d7, int d8) throws IOException, InterruptedException {
        int before = acks.size();
        byte[] frame = { (byte) 0xA0, 7, (byte) 0xA0, (byte) sequence, (byte) 0xA2, (byte) code, (byte) d6,
                (byte) d7, (byte) d8, 0 };
        sequence += 2;
        frame[9] = sum(frame, 2, 9);
        send(frame);
        for (int wait = 0; wait < 300 && acks.size() == before; wait++) {
            Thread.sleep(10);
        }
    }

    /** The last command the host sent with this opcode, or null. */
    public byte[] command(int opcode) {
        synchronized (commands) {
            for (int i = commands.size() - 1; i >= 0; i--) {
                if ((commands.get(i)[1] & 0xFF) == opcode) {
                    return commands.get(i);
                }
            }
        }
        return null;
    }

    @Override
    protected void onReceive(byte[] bytes) {
        try {
            if ((bytes[0] & 0xFF) != 0xB0) {
                send(String.format("%-13s%s\r\n", "AT+EE:", ee).getBytes(StandardCharsets.US_ASCII));
                return;
            }
            for (int at = 0; at + 5 <= bytes.length && (bytes[at] & 0xFF) == 0xB0; at += (bytes[at + 1] & 0xFF) + 3) {
                byte[] frame = Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + (bytes[at + 1] & 0xFF) + 3));
                if (frame.length == (bytes[at + 1] & 0xFF) + 3 && sum(frame, 2, frame.length - 1) == frame[frame.length - 1]) {
                    hear(frame);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void hear(byte[] frame) throws IOException {
        if ((frame[2] & 0xFF) == 0xA0) {
            acks.add(frame[3] & 0xFF);
            return;
        }
        byte[] command = Arrays.copyOfRange(frame, 4, frame.length - 1);
        commands.add(command);
        byte[] data = {};
        byte code = command[1];
        if ((code & 0xFF) == 0xFA) {
            data = identity.answer(Arrays.copyOfRange(command, 2, 18));
            code = (byte) 0xFB;
        } else if ((code & 0xFF) == 0xFC) {
            code = (byte) (identity.accepts(command, 2) ? 0xFD : 0xFE);
        }
        byte[] reply = new byte[data.length + 7];
        reply[0] = (byte) 0xA0;
        reply[1] = (byte) (reply.length - 3);
        reply[3] = (byte) (frame[3] + 1);
        reply[4] = (byte) 0xA2;
        reply[5] = code;
        System.arraycopy(data, 0, reply, 6, data.length);
        reply[reply.length - 1] = sum(reply, 2, reply.length - 1);
        send(reply);
    }

    private static byte sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }
}
