package standin.hs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for an HS3 scale on classic Bluetooth. It acknowledges the host's commands
 * [B0, L, A6, cmd, seq, data, sum] with [A0, 03, A6, FF, seq, sum], keeps the clock the host sets
 * (0x20), and answers the offline request (0x25, then 0x27) with the count (0x26) and the records
 * (0x21) the caller gave. ready(), weigh() and error() send what the scale sends on its own.
 */
public class Hs3Scale extends BluetoothScale {

    /** The clock the host set: yy, mm, dd, hour (0-11) + 32 for PM, mi, ss. */
    public volatile byte[] clock;
    private final List<byte[]> records = new ArrayList<byte[]>();

    /** A weighing kept for the offline read. */
    public Hs3Scale record(Calendar when, float kg) {
        records.add(record7(when, kg));
        return this;
    }

    public void ready() {
        push(0xA6, 0x32, sequence++);
    }

    public void weigh(float kg) {
        byte[] record = record7(Calendar.getInstance(), kg);
        push(concat(new int[] { 0xA6, 0x28, sequence++ }, java.util.Arrays.copyOf(record, 6)));
    }

    public void error(int code) {
        push(0xA6, 0x22, sequence++, code);
    }

    /**
     * Date and time packed in 4 bytes (hour 0-11 with a PM bit), the weight in BCD (hundreds|tens,
     * units|tenths), one unused byte.
     */
    static byte[] record7(Calendar when, float kg) {
        int year = when.get(Calendar.YEAR) - 2000;
        int month = when.get(Calendar.MONTH) + 1;
        int pm = when.get(Calendar.AM_PM);
        int minute = when.get(Calendar.MINUTE);
        int tenths = Math.round(kg * 10);
        return new byte[] { (byte) (year << 2 | month >> 2),
                (byte) ((month & 3) << 6 | when.get(Calendar.DAY_OF_MONTH) << 1 | pm),
                (byte) (when.get(Calendar.HOUR) << 4 | minute >> 2),
                (byte) ((minute & 3) << 6 | when.get(Calendar.SECOND)),
                (byte) (tenths / 1000 << 4 | tenths / 100 % 10), (byte) (tenths / 10 % 10 << 4 | tenths % 10), 0 };
    }

    @Override
    void onFrame(byte[] frame, boolean raw) {
        int command = frame[3] & 0xFF;
        if (command == 0xFF) {
            return; // the host's acknowledgement
        }
        push(0xA6, 0xFF, frame[4] & 0xFF);
        if (command == 0x20) {
            clock = java.util.Arrays.copyOfRange(frame, 5, 11);
        } else if (command == 0x25) {
            push(0xA6, 0x26, sequence++, records.size());
        } else if (command == 0x27) {
            byte[] all = new byte[0];
            for (byte[] record : records) {
                all = java.util.Arrays.copyOf(all, all.length + 7);
                System.arraycopy(record, 0, all, all.length - 7, 7);
            }
            push(concat(new int[] { 0xA6, 0x21, sequence++ }, all));
        }
    }
}
