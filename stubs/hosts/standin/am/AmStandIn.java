package standin.am;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for an AM3 or AM3S activity and sleep monitor, the device itself (it can't be had here). It takes the
 * place of the BLE link (LPCBTService) under AM3Control/AM3SControl: it reads every frame the control sends,
 * joins the parts of a command and answers with the device's frames (notes/sdk_am.md section 2), on the values
 * that the caller gives it (state, battery, steps, records, alarms, ...) and those the control sets on it.
 * Replies go out on its own thread, one frame at a time, each numbered after the control's last frame.
 * register() adds the AM cloud's login and upload checks to StandInServer: a plain sign-in stand-in that
 * answers "100" to a user who has an email and an access token.
 */
public class AmStandIn implements LPCBTService {

    /** Values the device holds; a caller sets them, the control's commands change them. */
    public int state = 1;
    public int battery = 8;
    public int steps;
    public int calorie;
    public int userId;
    public int hourMode;
    public byte[] profile = new byte[9];
    public byte[] remind = new byte[3];
    public byte[] time;
    public byte[] shown;
    public byte[] otaInfo = new byte[30];
    public final TreeMap<Integer, byte[]> alarms = new TreeMap<>();
    /** Records as the device keeps them: an 8-byte header, then the slots. */
    public final List<byte[]> activityRecords = new ArrayList<>();
    public final List<byte[]> sleepRecords = new ArrayList<>();
    /** The AM3S stage records, 17 bytes each, sent as one page. */
    public byte[] stageRecords = new byte[0];
    /** Every command the control sent, as its body (AA cmd ... or F0 Dx ...), in order. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<>());

    private final Context context;
    private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "am-standin");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Integer> seen = new ArrayList<>();
    private volatile int appSeq;
    private ByteArrayOutputStream parts;
    private int record;
    private boolean paged;

    public AmStandIn(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void sendData(BluetoothDevice device, byte[] frame, CommandFrame control) {
        appSeq = frame[3] & 0xFF;
        int info = frame[2] & 0xFF;
        if (frame[1] == 3 || seen.contains(appSeq)) {
            return; // an ack, or a frame sent again
        }
        seen.add(appSeq);
        if (seen.size() > 64) {
            seen.remove(0);
        }
        if (info == 0 || (info >> 4) == (info & 0xF)) {
            parts = new ByteArrayOutputStream();
            parts.write(frame, 4, frame[1] - 2);
        } else if (parts != null) {
            parts.write(frame, 5, frame[1] - 3);
        }
        if ((info & 0xF) == 0 && parts != null) {
            byte[] body = parts.toByteArray();
            parts = null;
            commands.add(body);
            answer(body, control);
        }
    }

    private void answer(byte[] body, CommandFrame control) {
        int cmd = body[1] & 0xFF;
        byte[] args = Arrays.copyOfRange(body, 2, body.length);
        if (body[0] == (byte) 0xF0) {
            if (cmd == 0xD0) {
                send(control, 0xD0, otaInfo);
            } else if (cmd == 0xD1) {
                send(control, 0xD1, new byte[1]);
                send(control, 0xD2, new byte[0]);
            } else if (cmd == 0xD2) {
                send(control, 0xD3, new byte[2]);
            } else if (cmd == 0xD3 || cmd == 0xD5 || cmd == 0xD6) {
                send(control, 0xD5, new byte[0]);
            }
            return;
        }
        switch (cmd) {
            case 0xFA: // the key: any 48 bytes do with the placeholder key
                byte[] key = new byte[48];
                Arrays.fill(key, (byte) 0x5A);
                send(control, 0xFB, key);
                break;
            case 0xFC:
            case 0xA5:
            case 0xB7:
                send(control, cmd == 0xFC ? 0xFD : cmd, new byte[0]);
                if (cmd == 0xA5) {
                    profile = Arrays.copyOf(args, 9);
                }
                break;
            case 0xA4:
                time = args;
                send(control, 0xA4, Arrays.copyOf(args, 6));
                break;
            case 0xB6:
                send(control, 0xB6, profile);
                break;
            case 0xA2:
                send(control, 0xA2, new byte[] { (byte) (userId >> 24), (byte) (userId >> 16), (byte) (userId >> 8),
                        (byte) userId });
                break;
            case 0xA3:
                userId = ((args[0] & 0xFF) << 24) | ((args[1] & 0xFF) << 16) | ((args[2] & 0xFF) << 8) | (args[3] & 0xFF);
                send(control, 0xA3, new byte[0]);
                break;
            case 0xA6:
                ByteArrayOutputStream ids = new ByteArrayOutputStream();
                ids.write(alarms.size());
                alarms.keySet().forEach(ids::write);
                send(control, 0xA6, ids.toByteArray());
                break;
            case 0xA7:
                byte[] alarm = alarms.getOrDefault(args[0] & 0xFF, new byte[5]);
                send(control, 0xA7, new byte[] { args[0], alarm[0], alarm[1], alarm[2], alarm[3], alarm[4] });
                break;
            case 0xA8:
                alarms.put(args[0] & 0xFF, Arrays.copyOfRange(args, 1, 6));
                send(control, 0xA8, new byte[0]);
                break;
            case 0xA9:
                alarms.remove(args[0] & 0xFF);
                send(control, 0xA9, new byte[0]);
                break;
            case 0xB3:
                send(control, 0xB3, remind);
                break;
            case 0xAA:
                remind = args;
                send(control, 0xAA, new byte[0]);
                break;
            case 0xB4:
                send(control, 0xB4, new byte[] { (byte) state, (byte) battery });
                break;
            case 0xBF:
                send(control, 0xBF, new byte[] { (byte) (steps >> 8), (byte) steps, (byte) (calorie >> 8), (byte) calorie });
                break;
            case 0xB5:
            case 0x02:
            case 0x09:
                hourMode = cmd == 0x02 ? args[0] : hourMode;
                shown = cmd == 0x09 ? args : shown;
                send(control, cmd, new byte[0]);
                break;
            case 0xA1: // factory reset: the user's settings go
                userId = 0;
                alarms.clear();
                send(control, 0xA1, new byte[] { 1 });
                break;
            case 0x01:
                send(control, 0x01, new byte[] { (byte) hourMode });
                break;
            case 0xAC:
            case 0xB0:
                record = 0;
                paged = false;
                next(control, cmd == 0xAC);
                break;
            case 0xAB:
            case 0xAF:
                next(control, cmd == 0xAB);
                break;
            case 0x0A:
                send(control, 0x0B, new byte[0]);
                break;
            case 0x0B:
                send(control, 0x0C, stageRecords);
                break;
            case 0x0C:
                send(control, 0x0D, new byte[0]);
                break;
            default: // AE, B2, 0D: the control's end of a sync
                break;
        }
    }

    /** The next step of a paged sync: a record's header, then its slots as one page, then the end. */
    private void next(CommandFrame control, boolean activity) {
        List<byte[]> records = activity ? activityRecords : sleepRecords;
        if (record >= records.size()) {
            send(control, activity ? 0xAE : 0xB2, new byte[0]);
        } else if (!paged) {
            send(control, activity ? 0xAB : 0xAF, Arrays.copyOf(records.get(record), 12));
        } else {
            byte[] data = records.get(record++);
            send(control, activity ? 0xAD : 0xB1, Arrays.copyOfRange(data, 8, data.length));
        }
        paged = !paged;
    }

    /**
     * Sends the reply cmd + data: 13 data bytes in the first frame, 14 in each further one; the frames' info
     * counts down from (n-1)&lt;&lt;4|(n-1) to (n-1)&lt;&lt;4.
     */
    private void send(CommandFrame control, int cmd, byte[] data) {
        int n = data.length <= 13 ? 1 : 1 + (data.length - 13 + 13) / 14;
        for (int k = 0, from = 0; k < n; k++) {
            int size = Math.min(data.length - from, k == 0 ? 13 : 14);
            int info = n == 1 ? 0 : ((n - 1) << 4) | (n - 1 - k);
            byte[] payload = Arrays.copyOfRange(data, from, from + size);
            from += size;
            boolean first = k == 0;
            replies.execute(() -> {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0xA0);
                out.write(payload.length + (first ? 4 : 3));
                out.write(info);
                out.write(appSeq + 1);
                out.write(0xAA);
                if (first) {
                    out.write(cmd);
                }
                out.write(payload, 0, payload.length);
                byte[] frame = out.toByteArray();
                int sum = 0;
                for (int i = 2; i < frame.length; i++) {
                    sum += frame[i];
                }
                frame = Arrays.copyOf(frame, frame.length + 1);
                frame[frame.length - 1] = (byte) sum;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                control.onReceive(frame);
            });
        }
    }

    /** Adds the AM cloud's login and upload checks (ApiClient.verify) to the stand-in server. */
    public static void register(HttpServer server) {
        server.createContext("/openapi/login", AmStandIn::check);
        server.createContext("/openapi/upload-check", AmStandIn::check);
    }

    private static void check(com.sun.net.httpserver.HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        boolean known = form.matches(".*email=[^&]+.*") && form.matches(".*token=[^&]+.*");
        byte[] bytes = ("{\"ResultCode\":\"" + (known ? "100" : "401") + "\"}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public DeviceInfo getiDPS() {
        return null;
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
