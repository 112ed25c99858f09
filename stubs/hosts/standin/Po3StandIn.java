package standin;

import com.brivaza.android.sdk.ble.manager.XxteaCipher;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the PO3 pulse oximeter (a device, not rebuilt), over GATT: the Device Information service 180A
 * (protocol 2A30, name 2A31, firmware 2A26, hardware 2A27, maker 2A29, model 2A24, serial 2A25; set them with
 * value()) and service FF70, whose characteristic FF71 takes the host's LPCBT frames and notifies the answers.
 * It answers with the readings, records, battery level and firmware information that the caller gives it. Host frames: B0 L INFO SEQ payload CS; device frames: A0 L INFO SEQ
 * payload CS; a payload is HDR CMD data (HDR AC, F0 for the firmware), parts of a longer one HDR data.
 * The device answers with the host's SEQ + 1 and sends each part of a data answer once the host acks the last.
 */
public class Po3StandIn extends DeviceStandIn {

    public static final UUID FF71 = uuid("ff71");
    public static final UUID FIRMWARE = uuid("2a26");

    public int battery = 90;
    /** The firmware information (32 bytes) answered to F0 D0; firmwareBlocks: how many blocks D3 asks for. */
    public byte[] information = new byte[32];
    public int firmwareBlocks;

    /** What the host set: the clock (year - 2000, month, day, hour, minute, second), the blocks, every command. */
    public volatile byte[] clock;
    public final List<byte[]> blocks = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());

    private final List<byte[]> readings = new ArrayList<>();
    private final List<byte[]> records = new ArrayList<>();
    private final List<byte[]> queue = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "PO3 stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private byte[] message;
    private byte[] answer;
    private int seq = -1;
    private int sentRecords;
    private boolean awaiting;

    /** A PO3 named "Pulse Oximeter" (the SDK connects to names with "Pulse") at the address. */
    public Po3StandIn(String mac) {
        super(mac, "Pulse Oximeter");
        service(uuid("180a"), uuid("2a30"), uuid("2a31"), FIRMWARE, uuid("2a27"), uuid("2a29"), uuid("2a24"),
                uuid("2a25"));
        service(uuid("ff70"), FF71);
        identity(new String[] { "2a30", "2a31", "2a26", "2a27", "2a29", "2a24" },
                "com.brivaza.PO3", "PO3", "1.0.2", "1.0.0", "Brivaza", "PO3 11070");
    }

    /** A real-time reading that the next measurement (A5) sends as A7. */
    public synchronized void reading(int spo2, int pulseRate, int pulseStrength) {
        readings.add(new byte[] { (byte) spo2, (byte) pulseRate, (byte) pulseStrength, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
    }

    /** An offline record: its measure time, then readings of SpO2, pulse rate and pulse strength. */
    public synchronized void record(LocalDateTime time, int[]... values) {
        byte[] record = new byte[6 + 3 * values.length];
        int[] stamp = { time.getYear() - 2000, time.getMonthValue(), time.getDayOfMonth(), time.getHour(),
                time.getMinute(), time.getSecond() };
        for (int i = 0; i < 6; i++) {
            record[i] = (byte) stamp[i];
        }
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < 3; j++) {
                record[6 + 3 * i + j] = (byte) values[i][j];
            }
        }
        records.add(record);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] frame) {
        if (FF71.equals(characteristic)) {
            worker.execute(() -> receive(frame));
        }
    }

    /** A frame to the host: notified on FF71. */
    protected void toHost(byte[] frame) {
        notify(FF71, frame);
    }

    private synchronized void receive(byte[] frame) {
        int ahead = (frame[3] - seq) & 0xff;
        if (seq >= 0 && (ahead == 0 || ahead > 127)) {
            return; // a frame sent again
        }
        seq = frame[3] & 0xff;
        if (frame[1] == 3) { // the host's ack: the next part of the answer
            awaiting = false;
            sendNext();
            return;
        }
        int info = frame[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 1);
        if ((info >> 4) == (info & 0xf)) {
            message = payload;
        } else {
            message = concat(message, Arrays.copyOfRange(payload, 1, payload.length));
        }
        if ((info >> 4) != 0 && (message[1] & 0xff) == 0xD3) {
            frame(new byte[] { (byte) (0xA0 + (info & 0xf)), 0, (byte) 0xF0 }); // windowed firmware part: ack
        }
        if ((info & 0xf) == 0) {
            handle(message[0], message[1] & 0xff, Arrays.copyOfRange(message, 2, message.length));
        }
    }

    private void handle(byte header, int command, byte[] data) {
        commands.add(command);
        switch (command) {
        case 0xFA:
            Random random = new Random();
            byte[] key = new byte[48];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) random.nextInt(128);
            }
            byte[] seed = XxteaCipher.xxteaEncrypt(reverse(Arrays.copyOfRange(key, 0, 16)), new byte[16]);
            answer = reverse(XxteaCipher.xxteaEncrypt(reverse(Arrays.copyOfRange(key, 32, 48)), seed));
            answer(header, 0xFB, key);
            break;
        case 0xFC:
            answer(header, Arrays.equals(answer, data) ? 0xFD : 0xFE);
            break;
        case 0xA2:
            clock = data;
            answer(header, 0xA2);
            break;
        case 0xA5:
            answer(header, 0xA5);
            for (byte[] reading : readings) {
                answer(header, 0xA7, reading);
            }
            readings.clear();
            answer(header, 0xA8);
            break;
        case 0xA9:
            answer(header, 0xA9, (byte) records.size());
            break;
        case 0xAA:
            answer(header, 0xAA);
            sentRecords = 0;
            // fall through: the first record
        case 0xAC:
            if (sentRecords < records.size()) {
                answer(header, 0xAB, records.get(sentRecords++));
            } else {
                answer(header, 0xAD);
            }
            break;
        case 0xAD:
            records.subList(0, sentRecords).clear();
            sentRecords = 0;
            ack();
            break;
        case 0xC1:
            answer(header, 0xC1, (byte) battery);
            break;
        case 0xA1:
            answer(header, 0xA1, (byte) 0, (byte) 0);
            break;
        case 0xD0:
            answer(header, 0xD0, information);
            break;
        case 0xD1:
            answer(header, 0xD1, (byte) 0);
            answer(header, 0xD2);
            break;
        case 0xD2:
            answer(header, 0xD3, (byte) 0, (byte) 0);
            break;
        case 0xD3:
            blocks.add(Arrays.copyOfRange(data, 4, data.length));
            int next = (data[0] & 0xff) + 256 * (data[1] & 0xff) + 1;
            if (next < firmwareBlocks) { // else all taken: each part was acked
                answer(header, 0xD3, (byte) next, (byte) (next >> 8));
            }
            break;
        default: // A8, A6, D5, D6: taken
            ack();
        }
    }

    /** Queues a data answer, cut into parts of 13 and then 14 data bytes; each part waits for the host's ack. */
    private void answer(byte header, int command, byte... data) {
        int parts = data.length <= 13 ? 1 : 2 + (data.length - 14) / 14;
        for (int i = 0, from = 0; i < parts; i++) {
            int to = Math.min(data.length, i == 0 ? 13 : from + 14);
            byte[] head = i == 0 ? new byte[] { header, (byte) command } : new byte[] { header };
            byte[] info = { (byte) (parts == 1 ? 0 : ((parts - 1) << 4) + parts - 1 - i) };
            queue.add(concat(info, concat(head, Arrays.copyOfRange(data, from, to))));
            from = to;
        }
        sendNext();
    }

    private void ack() {
        frame(new byte[] { (byte) 0xA0, 0, (byte) 0xAC });
    }

    /** Sends the next part (INFO, payload) as A0 L INFO SEQ payload CS unless the last one waits for its ack. */
    private void sendNext() {
        if (!awaiting && !queue.isEmpty()) {
            awaiting = true;
            byte[] part = queue.remove(0);
            frame(concat(new byte[] { part[0], 0 }, Arrays.copyOfRange(part, 1, part.length)));
        }
    }

    private void frame(byte[] body) {
        body[1] = (byte) (seq + 1);
        byte[] frame = new byte[body.length + 3];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (body.length);
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            frame[2 + i] = body[i];
            sum += body[i];
        }
        frame[frame.length - 1] = (byte) sum;
        try {
            Thread.sleep(20); // the radio's delay, which the host's sender counts on
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        toHost(frame);
    }

    private static byte[] reverse(byte[] block) {
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = block[(i & ~3) + 3 - (i & 3)];
        }
        return result;
    }

    private static byte[] concat(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
