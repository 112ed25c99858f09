package standin.hs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.DeviceStandIn;

/**
 * Stand-in for an HS4 scale on BLE, found by the scan as "Body Scale": over GATT the Device
 * Information service 180A (protocol FF01, name FF02, firmware, hardware, maker, model, serial) and
 * the service 636F6D2E-..., whose characteristic 7274782E-... takes the host's packets and notifies
 * the answers. It takes the host's packets [B0, L, info, seq, A6, command, data, sum] and answers
 * with packets [A0, L, info, seq, A6, command, data, sum] of at most 20 bytes (info: packets still
 * to come; the next ones carry A6 and data): FA with its id and two blocks under the placeholder key, FC with FD when the answer is
 * right; 39 with its action (2 measure, 1 offline); 32 (measure) with the live and final weights
 * the caller gives (35, 36); 33 (offline) with the count (41); 42 with the caller's records.
 */
public class Hs4Scale extends DeviceStandIn {

    static final UUID COMM = UUID.fromString("7274782E-6A69-7561-6E2E-425753563031");

    private final float live;
    private final float result;
    private final byte[] records;
    private byte[] expected;
    private int sequence = 1;
    private byte[] body;
    /** Each command byte the host sent, in order. */
    public final List<Integer> commands = new ArrayList<Integer>();

    /** records: the offline weighings, each (when, kg). */
    public Hs4Scale(String mac, float live, float result, Object... records) {
        super(mac, "Body Scale");
        service(uuid("180a"), uuid("ff01"), uuid("ff02"), uuid("2a26"), uuid("2a27"), uuid("2a29"), uuid("2a24"),
                uuid("2a25"));
        service(UUID.fromString("636F6D2E-6A69-7561-6E2E-425753563031"), COMM);
        identity(new String[] { "ff01", "ff02", "2a26", "2a27", "2a29", "2a24" },
                "com.brivaza.HS4", "HS4", "1.0.0", "1.0.0", "Brivaza", "HS4");
        this.live = live;
        this.result = result;
        this.records = ScaleData.records(0, records);
    }

    /** Sends [command, data] in packets of up to 14 bytes of it. */
    private void send(int command, byte... data) {
        byte[] body = new byte[data.length + 1];
        body[0] = (byte) command;
        System.arraycopy(data, 0, body, 1, data.length);
        int count = (body.length + 13) / 14;
        for (int i = 0; i < count; i++) {
            byte[] chunk = Arrays.copyOfRange(body, i * 14, Math.min(body.length, i * 14 + 14));
            byte[] packet = new byte[chunk.length + 6];
            packet[0] = (byte) 0xA0;
            packet[1] = (byte) (packet.length - 3);
            packet[2] = (byte) ((count - 1) << 4 | (count - 1 - i));
            packet[3] = (byte) sequence++;
            packet[4] = (byte) 0xA6;
            System.arraycopy(chunk, 0, packet, 5, chunk.length);
            int sum = 0;
            for (int j = 2; j < packet.length - 1; j++) {
                sum += packet[j];
            }
            packet[packet.length - 1] = (byte) sum;
            notify(COMM, packet);
        }
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private static byte[] tenths(float kg) {
        int tenths = Math.round(kg * 10);
        return new byte[] { (byte) (tenths >> 8), (byte) tenths };
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] packet) {
        sequence = (packet[3] + 1) & 0xFF; // the answer follows the host's sequence number
        if (packet[1] == 3) {
            return; // the host's acknowledgement
        }
        // Each packet starts with the header A6; the first one then has the command.
        boolean first = (packet[2] >> 4 & 15) == (packet[2] & 15);
        byte[] part = Arrays.copyOfRange(packet, first ? 4 : 5, packet.length - 1);
        body = first ? part : concat(body, part);
        if ((packet[2] & 15) != 0) {
            return; // more packets of this frame to come
        }
        int command = body[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(body, 2, body.length);
        commands.add(command);
        switch (command) {
        case 0xFA:
            byte[][] challenge = ScaleData.challenge(Arrays.copyOf(data, 16));
            expected = challenge[1];
            send(0xFB, challenge[0]);
            break;
        case 0xFC:
            send(ScaleData.answered(expected, data) ? 0xFD : 0xFE);
            break;
        case 0x39:
            send(0x39, data[0]);
            break;
        case 0x32:
            send(0x35, tenths(live));
            send(0x36, tenths(result));
            break;
        case 0x33:
            send(0x41, (byte) (records.length / 16));
            break;
        case 0x42:
            send(0x42, records);
            break;
        default:
            break;
        }
    }
}
