package standin.hs;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for an HS4 scale on BLE, in the place of the BLE service (LPCBTService) under an
 * HS4Control. It takes the host's packets [B0, L, info, seq, A6, command, data, sum] and answers
 * with packets [A0, L, info, seq, A6, command, data, sum] of at most 20 bytes (info: packets still
 * to come; the next ones carry A6 and data): FA with its id and two blocks under the placeholder key, FC with FD when the answer is
 * right; 39 with its action (2 measure, 1 offline); 32 (measure) with the live and final weights
 * the caller gives (35, 36); 33 (offline) with the count (41); 42 with the caller's records.
 */
public class Hs4Scale implements LPCBTService {

    private final float live;
    private final float result;
    private final byte[] records;
    private byte[] expected;
    private int sequence = 1;
    private byte[] body;
    /** Each command byte the host sent, in order. */
    public final List<Integer> commands = new ArrayList<Integer>();

    /** records: the offline weighings, each (when, kg). */
    public Hs4Scale(float live, float result, Object... records) {
        this.live = live;
        this.result = result;
        this.records = ScaleData.records(0, records);
    }

    /** Sends [command, data] in packets of up to 14 bytes of it. */
    private void send(CommandFrame host, int command, byte... data) {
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
            host.onReceive(packet);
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
    public void sendData(BluetoothDevice device, byte[] packet, CommandFrame host) {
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
            send(host, 0xFB, challenge[0]);
            break;
        case 0xFC:
            send(host, ScaleData.answered(expected, data) ? 0xFD : 0xFE);
            break;
        case 0x39:
            send(host, 0x39, data[0]);
            break;
        case 0x32:
            send(host, 0x35, tenths(live));
            send(host, 0x36, tenths(result));
            break;
        case 0x33:
            send(host, 0x41, (byte) (records.length / 16));
            break;
        case 0x42:
            send(host, 0x42, records);
            break;
        default:
            break;
        }
    }

    @Override
    public DeviceInfo getiDPS() {
        DeviceInfo info = new DeviceInfo();
        info.setFirmwareVersion("1.0.0");
        return info;
    }

    @Override
    public Context getContext() {
        return RuntimeEnvironment.getApplication();
    }

    @Override
    public void connect(BluetoothDevice device, boolean refresh) {
    }

    @Override
    public void disconnect(BluetoothDevice device) {
    }

    @Override
    public void discoverService() {
    }

    @Override
    public void scanLpcbtDevice() {
    }

    @Override
    public void stopLpcbtDevice() {
    }
}
