package standin.hs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a scale on classic Bluetooth (the HS3, HS5 and HS4S stand-ins build on it). It
 * takes the far end of the RFCOMM socket that Robolectric's Bluetooth shadow gives the SDK, reads
 * the host's frames [B0, L, L bytes, sum] (and the HS5's raw 66-byte WiFi packet), and answers
 * them in onFrame. Everything it writes goes out from its own thread, which the shadow's pipes need.
 */
public abstract class BluetoothScale extends Thread {

    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final ConcurrentLinkedQueue<byte[]> outgoing = new ConcurrentLinkedQueue<byte[]>();
    private BluetoothSocket socket;
    private OutputStream toHost;
    private InputStream fromHost;
    private volatile boolean running = true;
    int sequence = 1;

    /**
     * Waits for the device's next socket: the shadow hands every caller one socket, so a fresh one
     * is made for each link (also after a drop).
     */
    public BluetoothScale attach(BluetoothDevice device) throws IOException {
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        socket = device.createRfcommSocketToServiceRecord(SPP);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        toHost = shadow.getInputStreamFeeder();
        fromHost = shadow.getOutputStreamSink();
        setDaemon(true);
        start();
        return this;
    }

    /** The scale goes out of range: the host's reads fail. */
    public void drop() throws IOException {
        running = false;
        socket.close();
    }

    /** Sends a frame [A0, L, info..., sum of the info bytes] to the host. */
    public void push(int... info) {
        byte[] frame = new byte[info.length + 3];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (info.length);
        int sum = 0;
        for (int i = 0; i < info.length; i++) {
            frame[i + 2] = (byte) info[i];
            sum += info[i];
        }
        frame[frame.length - 1] = (byte) sum;
        outgoing.add(frame);
    }

    static int[] concat(int[] head, byte[] tail) {
        int[] all = Arrays.copyOf(head, head.length + tail.length);
        for (int i = 0; i < tail.length; i++) {
            all[head.length + i] = tail[i] & 0xFF;
        }
        return all;
    }

    /** One host frame, whole; raw is true for the unframed 66-byte packet. */
    abstract void onFrame(byte[] frame, boolean raw);

    @Override
    public void run() {
        byte[] pending = new byte[0];
        boolean linked = false;
        try {
            // A socket that the host closes ends the scale's side too, as a real link would.
            while (running && !(linked && !socket.isConnected())) {
                linked |= socket.isConnected();
                // One frame a pass, so that the host reads them one by one.
                byte[] frame = outgoing.poll();
                if (frame != null) {
                    toHost.write(frame);
                    toHost.flush();
                }
                int available = fromHost.available();
                if (available > 0) {
                    byte[] chunk = new byte[available];
                    int count = fromHost.read(chunk);
                    pending = Arrays.copyOf(pending, pending.length + count);
                    System.arraycopy(chunk, 0, pending, pending.length - count, count);
                }
                while (pending.length > 0) {
                    boolean raw = pending[0] == 0;
                    int length = raw ? 66 : pending[0] == (byte) 0xB0 && pending.length > 1 ? (pending[1] & 0xFF) + 3 : 1;
                    if (pending.length < length) {
                        break;
                    }
                    if (length > 1) {
                        onFrame(Arrays.copyOf(pending, length), raw);
                    }
                    pending = Arrays.copyOfRange(pending, length, pending.length);
                }
                Thread.sleep(2);
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }
}
