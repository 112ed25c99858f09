package standin.hs;


import java.util.Arrays;

/**
 * Stand-in for an HS4S scale on classic Bluetooth. The host's frames are [B0, L, 00, seq, A6,
 * command, data, sum]; it answers [A0, L, 00, seq, A6, command, data, sum]: F1 with its IDPS (F0),
 * then after the host's F0 it starts the authentication (FF; FA: its id and two blocks under the
 * placeholder key; FC: FD when the answer is right, else FE). 39 gets status 3; 32 (clock, user,
 * gate) is kept; 33 (clock) gets status 2 when it holds offline records, 41 gets [0, 1], 42 one
 * block of the caller's records. weigh() sends 35 (live) and 36 (result).
 */
public class Hs4sScale extends BluetoothScale {

    private final byte[] records;
    private byte[] expected;
    /** The host's last 32 frame data: clock (7), user, gate (4). */
    public volatile byte[] userInfo;

    /** records: the offline weighings, each (when, kg). */
    public Hs4sScale(Object... records) {
        this.records = ScaleData.records(4, records);
    }

    void send(int command, byte... data) {
        push(concat(new int[] { 0, sequence, 0xA6, command }, data));
        sequence += 2;
    }

    public void weigh(float live, float result) {
        int tenths = Math.round(live * 10);
        send(0x35, (byte) (tenths >> 8), (byte) tenths);
        tenths = Math.round(result * 10);
        send(0x36, (byte) (tenths >> 8), (byte) tenths);
    }

    @Override
    void onFrame(byte[] frame, boolean raw) {
        byte[] data = Arrays.copyOfRange(frame, 6, frame.length - 1);
        switch (frame[5] & 0xFF) {
        case 0xF1:
            byte[] idps = new byte[63];
            System.arraycopy("HS4S".getBytes(), 0, idps, 16, 4);
            send(0xF0, idps);
            break;
        case 0xF0:
            send(0xFF);
            break;
        case 0xFA:
            byte[][] challenge = ScaleData.challenge(data);
            expected = challenge[1];
            send(0xFB, challenge[0]);
            break;
        case 0xFC:
            send(ScaleData.answered(expected, data) ? 0xFD : 0xFE);
            break;
        case 0x39:
            send(0x39, (byte) 3);
            break;
        case 0x32:
            userInfo = data;
            break;
        case 0x33:
            send(0x33, (byte) (records.length > 4 ? 2 : 0));
            break;
        case 0x41:
            send(0x41, (byte) 0, (byte) 1);
            break;
        case 0x42:
            send(0x42, records);
            break;
        default:
            break;
        }
    }
}
