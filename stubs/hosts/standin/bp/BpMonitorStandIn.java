package standin.bp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.brivaza.android.sdk.hs.wifi.Xxtea;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a blood pressure monitor: a BP5/BP7 or one ABI cuff on a Bluetooth SPP socket, or a
 * BP3M behind an FTDI USB serial chip, through Robolectric's Bluetooth socket and USB shadows. It
 * answers the host's frames (B0 LL 00 SS A1 CMD... CS) as notes/sdk_bp_abi.md section 2 describes:
 * the XXTEA handshake with the all-zero master key, identity, battery, clock and function info,
 * settings, offline records, and a measurement (zeroing, pressures with the pulse wave, then the
 * result or an error) once the host starts one; all values are the caller's.
 */
public class BpMonitorStandIn {

    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final byte[] MASTER_KEY = new byte[16];

    public int battery = 80;
    public int systolic = 120, diastolic = 80, pulse = 70;
    /** 0 or more: the measurement ends with this error (0x38) instead of a result. */
    public int error = -1;
    public int[] pressures = { 40, 150 };
    public int[] wave = { 10, 30, 60, 90, 60, 30, 10, 5 };
    /** FunctionInfo byte 6 (offline and reconnect flags). */
    public int functionFlags = 0;
    /** ABI cuff: 0 primary, 1 secondary (sets the power flag); -1 for a plain monitor. */
    public int abiMode = -1;
    /** Offline records, 8 bytes each. */
    public List<byte[]> offline = new ArrayList<byte[]>();
    public String model = "BP5";
    /** Every command payload the host sent, acks left out. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The clock the host set with 0x21: year - 2000, month, day, hour, minute, second. */
    public volatile byte[] clock;

    private final byte[] id = "standin-cuff-id!".getBytes();
    private final byte[] challenge2 = "second-challenge".getBytes();
    private byte[] sessionKey;
    private int sequence = 0;
    private volatile boolean measuring;
    private OutputStream toHost;
    private InputStream hostReads;
    private volatile ShadowUsbDeviceConnection usb;

    /** A bonded device of that name whose next SPP socket this stand-in serves. */
    public BluetoothDevice bluetooth(String mac, String name) throws IOException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Robolectric hands every device the same socket until it is cleared.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
        ReflectionHelpers.setField(socket, "mDevice", device);
        toHost = shadowOf(socket).getInputStreamFeeder();
        hostReads = socket.getInputStream();
        shadowOf(socket).setOutputStream(new HostLink());
        return device;
    }

    /** The monitor goes out of range: the host's reader finds its stream ended. */
    public void drop() throws IOException {
        toHost.close();
    }

    /** Attaches an FTDI chip (0403:6001) with its bulk endpoints to the USB host. */
    public UsbDevice attachUsb(Context context) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "uart", 255, 255, 255);
        usbInterface.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[] { usbInterface });
        Class<?> serialReader = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(),
                "android.hardware.usb.IUsbSerialReader");
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 0x0403),
                ClassParameter.from(int.class, 0x6001), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "FTDI"), ClassParameter.from(String.class, model),
                ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] { configuration }),
                ClassParameter.from(serialReader, java.lang.reflect.Proxy.newProxyInstance(
                        serialReader.getClassLoader(), new Class<?>[] { serialReader }, (proxy, method, args) -> null)),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Serves the connection that the SDK has opened on its port (an FTDIUsbPort), before the SDK writes to it. */
    public void serveUsb(Object port) {
        usb = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(port, "connection"));
        ReflectionHelpers.setField(usb, "outgoingDataPipedOutputStream", new HostLink());
    }


    /**
     * What the host writes. Robolectric's SystemClock.sleep doesn't wait, so a host that polls for
     * a reply would give up at once: each command is answered while the host's write lasts, and
     * the write returns once the host's reader has had the time to take the reply (send pauses).
     */
    private class HostLink extends PipedOutputStream {
        private final byte[] frame = new byte[260];
        private int length;

        @Override
        public void write(int b) throws IOException {
            synchronized (BpMonitorStandIn.this) {
                if (length == 0 && b != 0xB0)
                    return;
                frame[length++] = (byte) b;
                if (length < 2 || length < (frame[1] & 0xFF) + 3)
                    return;
                length = 0;
                if (frame[2] == (byte) 0xA0)
                    return; // the host's ack
                byte[] payload = new byte[(frame[1] & 0xFF) - 2];
                System.arraycopy(frame, 4, payload, 0, payload.length);
                commands.add(payload);
                answer(payload);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (BpMonitorStandIn.this) {
                for (int i = 0; i < len; i++)
                    write(b[off + i] & 0xFF);
            }
        }

        @Override
        public void flush() {
        }
    }

    /** Whether a result of that systolic pressure reaches the cloud stand-in within 4 s. */
    public static boolean uploaded(int systolic) {
        for (int i = 0; i < 200; i++) {
            for (Object upload : standin.CloudService.uploads())
                if (upload.toString().contains("\"HighPressure\":\"" + systolic + "\""))
                    return true;
            pause(20);
        }
        return false;
    }

    private void answer(byte[] p) throws IOException {
        switch (p[1] & 0xFF) {
        case 0xFA:
            sessionKey = Xxtea.encrypt(reverseWords(id), MASTER_KEY);
            byte[] r1 = reverseWords(Xxtea.decrypt(reverseWords(slice(p, 2)), sessionKey));
            send(0, concat(new byte[] { (byte) 0xA1, (byte) 0xFB }, id, r1, challenge2));
            break;
        case 0xFC:
            byte[] expected = reverseWords(Xxtea.encrypt(reverseWords(challenge2), sessionKey));
            send(0, (byte) 0xA1, java.util.Arrays.equals(expected, slice(p, 2)) ? (byte) 0xFD : (byte) 0xFE);
            break;
        case 0xF1:
            byte[] idps = new byte[66];
            idps[0] = (byte) 0xA1;
            idps[1] = (byte) 0xF0;
            put(idps, 2, "com.brivaza.bp");
            put(idps, 18, model);
            idps[34] = 1;
            idps[37] = 2;
            put(idps, 40, "Brivaza");
            put(idps, 56, model + "-01");
            send(0, idps);
            break;
        case 0x20:
            send(0, (byte) 0xA1, 0x20, (byte) battery);
            break;
        case 0x21:
            clock = java.util.Arrays.copyOfRange(p, 2, 8);
            send(0, (byte) 0xA1, 0x21, 0, 0, 0, 0, (byte) functionFlags,
                    (byte) (abiMode < 0 ? 0 : 1 | abiMode << 1));
            break;
        case 0x40:
            send(0, (byte) 0xA1, 0x40, 1, (byte) offline.size());
            break;
        case 0x41:
            byte[] records = new byte[4 + 8 * offline.size()];
            records[0] = (byte) 0xA1;
            records[1] = 0x41;
            records[2] = 1;
            records[3] = (byte) offline.size();
            for (int i = 0; i < offline.size(); i++)
                System.arraycopy(offline.get(i), 0, records, 4 + 8 * i, 8);
            send(0, records);
            break;
        case 0x31:
            send(0xA0, (byte) 0xA1);
            measuring = true;
            new Thread() {
                @Override
                public void run() {
                    measure();
                }
            }.start();
            break;
        case 0x37:
            measuring = false;
            send(0xA0, (byte) 0xA1);
            break;
        default: // 24, 25 settings, 3A angle, 3F/50 ABI queries: acked
            send(0xA0, (byte) 0xA1);
        }
    }

    private void measure() {
        try {
            pause(100);
            send(0, (byte) 0xA1, 0x30, 1);
            send(0, (byte) 0xA1, 0x32, 0x01, 0x10);
            for (int i = 0; i < pressures.length && measuring; i++) {
                int raw = pressures[i] * 4096 / 300;
                send(0, (byte) 0xA1, 0x3E, (byte) (raw >> 8), (byte) raw);
                byte[] beat = { (byte) 0xA1, 0x3D, (byte) (raw >> 8), (byte) raw, 0, 0, 0, 0, 0, 0, 0, 0,
                        (byte) (i == pressures.length - 1 ? 1 : 0) };
                for (int w = 0; w < 8; w++)
                    beat[4 + w] = (byte) wave[w];
                send(0, beat);
            }
            if (!measuring)
                return;
            if (error >= 0)
                send(0, (byte) 0xA1, 0x38, (byte) error);
            else
                send(0, (byte) 0xA1, 0x36, (byte) (systolic - diastolic), (byte) diastolic, (byte) pulse, 0);
            measuring = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One device frame A0 LL ST SS payload CS, written whole, then a pause so that reads don't join frames. */
    private void send(int status, int... values) throws IOException {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            payload[i] = (byte) values[i];
        send(status, payload);
    }

    /**
     * Frames go out from one thread that stays alive: a pipe's reader gives up once the thread
     * that last wrote to it has ended.
     */
    private final ExecutorService wire = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "BpMonitorStandIn");
        thread.setDaemon(true);
        return thread;
    });

    private synchronized void send(final int status, final byte[] payload) throws IOException {
        try {
            wire.submit(() -> {
                write(status, payload);
                return null;
            }).get();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void write(int status, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (payload.length + 2);
        frame[2] = (byte) status;
        frame[3] = (byte) (sequence = (sequence + 2) & 0x7F); // keeps an ack's checksum off the event codes
        int sum = frame[2] + frame[3];
        for (int i = 0; i < payload.length; i++)
            sum += frame[4 + i] = payload[i];
        frame[frame.length - 1] = (byte) sum;
        if (usb == null) {
            // one frame a read: the host's reader has taken the last one before the next goes
            for (int i = 0; i < 200 && hostReads.available() > 0; i++)
                pause(5);
            toHost.write(frame);
            toHost.flush();
        } else {
            // FTDI packets: two modem status bytes, up to 62 data bytes, 64 bytes in all
            for (int off = 0; off < frame.length; off += 62) {
                byte[] packet = new byte[64];
                packet[0] = 0x01;
                packet[1] = 0x60;
                System.arraycopy(frame, off, packet, 2, Math.min(62, frame.length - off));
                while (true) {
                    try {
                        usb.writeIncomingData(packet);
                        // the shadow writes to its pipe without a flush: wake its reader now
                        ((OutputStream) ReflectionHelpers.getField(ReflectionHelpers.getField(
                                ReflectionHelpers.getField(usb, "dataListener"), "this$0"),
                                "incomingDataPipedOutputStream")).flush();
                        break;
                    } catch (IllegalStateException notYetRead) {
                        pause(5);
                    }
                }
            }
        }
        pause(40);
    }

    private static byte[] reverseWords(byte[] block) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++)
            out[i] = block[(i & ~3) + 3 - (i & 3)];
        return out;
    }

    private static byte[] slice(byte[] data, int from) {
        byte[] out = new byte[16];
        System.arraycopy(data, from, out, 0, 16);
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] part : parts) {
            byte[] joined = new byte[out.length + part.length];
            System.arraycopy(out, 0, joined, 0, out.length);
            System.arraycopy(part, 0, joined, out.length, part.length);
            out = joined;
        }
        return out;
    }

    private static void put(byte[] into, int at, String text) {
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, into, at, Math.min(bytes.length, 14));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
