package standin.hs;

/**
 * Stand-in for an HS5 scale on Bluetooth, where only its WiFi setup runs: it answers the host's
 * A9 F1, takes the raw packet [00, type, network name (32), key (32)], and after the host's A9 E9
 * reports 0xE0 with 2 (joined) when name and key are the network the caller gave, else 3.
 */
public class Hs5Scale extends BluetoothScale {

    private final String network;
    private final String key;
    private boolean joined;

    public Hs5Scale(String network, String key) {
        this.network = network;
        this.key = key;
    }

    @Override
    void onFrame(byte[] frame, boolean raw) {
        if (raw) {
            joined = network.equals(new String(frame, 2, 32).trim()) && key.equals(new String(frame, 34, 32).trim());
            return;
        }
        if (frame[2] == (byte) 0xA0) {
            return; // the host's acknowledgement
        }
        push(0xA0, (frame[3] + 1) & 0xFF, 0xA9);
        if (frame[5] == (byte) 0xE9) {
            push(0xA0, sequence++, 0xA9, 0xE0, joined ? 2 : 3);
        }
    }
}
