package standin.bg;

import android.media.AudioTrack;
import android.media.AudioFormat;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the BG1 glucose meter on the headset jack (a device: not rebuilt). It hears the host through
 * Robolectric's AudioTrack shadow and answers in tones through its AudioRecord shadow (notes/sdk_bg_hs.md 2):
 * host to meter, one tone a write at the transmit table (17 start, 18 end, 16 repeats the nibble before);
 * meter to host, tones at the receive bands (906 start, 601 end, 1202 repeat), each followed by silence.
 * It identifies itself with the product key that the caller gives (full frames, FB in three parts), and sends
 * the events that the caller asks for as compact frames, each after the host's ack of the one before.
 */
public final class BG1StandIn implements ShadowAudioTrack.OnAudioDataWrittenListener,
        ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    private static final int[] TRANSMIT = { 16600, 13100, 10900, 9250, 8050, 7150, 6400, 5810, 5310, 4900, 4550,
            4240, 3970, 3730, 3520, 3330, 3165, 3015, 2875 };
    private static final int[] RECEIVE = { 8929, 7813, 6944, 6250, 5682, 5208, 4808, 4464, 4167, 3676, 3289, 2841,
            2500, 2155, 1838, 1524, 1202, 906, 601 };

    private final MeterIdentity identity;
    private byte[] answer;
    private List<Integer> heard;
    private final ByteArrayOutputStream tones = new ByteArrayOutputStream();
    private int played;
    private int sequence;
    /** The codes of the host's compact frames (acks and requests), in order. */
    public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    public BG1StandIn(byte[] productKey) {
        identity = new MeterIdentity(productKey);
    }

    public void start() {
        ShadowAudioTrack.addAudioDataListener(this);
        ShadowAudioRecord.setSource(this);
    }

    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(this);
        ShadowAudioRecord.clearSource();
    }

    /** Strip in, blood, then the result in mg/dL, each sent once the host has acked the one before. */
    public void measure(int value) throws InterruptedException {
        int[][] events = { { 0x33 }, { 0x34 }, { 0x36, value >> 8, value & 0xFF } };
        for (int[] event : events) {
            int acks = codes.size();
            byte[] frame = new byte[event.length + 3];
            frame[2] = (byte) sequence++;
            for (int i = 0; i < event.length; i++) {
                frame[3 + i] = (byte) event[i];
            }
            play(compact(frame));
            for (int wait = 0; wait < 500 && codes.size() == acks; wait++) {
                Thread.sleep(10);
            }
        }
    }

    @Override
    public void onAudioDataWritten(AudioTrack track, byte[] pcm, AudioFormat format) {
        int symbol = nearest(TRANSMIT, frequency(pcm, 0, pcm.length / 2));
        if (symbol == 17) {
            heard = new ArrayList<Integer>();
        } else if (symbol == 18 && heard != null) {
            byte[] frame = new byte[(heard.size() + 1) / 2];
            int previous = 0;
            for (int i = 0; i < heard.size(); i++) {
                previous = heard.get(i) == 16 ? previous : heard.get(i);
                frame[i / 2] |= (byte) (i % 2 == 0 ? previous << 4 : previous);
            }
            heard = null;
            hear(frame);
        } else if (heard != null) {
            heard.add(symbol);
        }
    }

    private void hear(byte[] frame) {
        if ((frame[0] & 0xFF) != 0xB0) {
            codes.add(frame[frame.length - 1] & 0xFF);
            return;
        }
        int part = frame[2] - 0x20;
        if (frame[5] == (byte) 0xFA && part >= 0 && part < 3) {
            if (part == 0) {
                byte[] challenge = new byte[16];
                System.arraycopy(frame, 6, challenge, 0, 16);
                answer = identity.answer(challenge);
            }
            byte[] reply = new byte[17];
            reply[0] = (byte) 0xFB;
            System.arraycopy(answer, part * 16, reply, 1, 16);
            play(full(frame, reply));
        } else if (frame[5] == (byte) 0xFC) {
            play(full(frame, new byte[] { (byte) (identity.accepts(frame, 6) ? 0xFD : 0xFE) }));
        }
    }

    /** [A0, length, command, sequence, A2, code, data..., sum of bytes 2 on]; data holds the code. */
    private static byte[] full(byte[] request, byte[] data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (data.length + 3);
        frame[2] = request[2];
        frame[3] = request[3];
        frame[4] = (byte) 0xA2;
        System.arraycopy(data, 0, frame, 5, data.length);
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /** Byte 0: the folded sum of the others in the high nibble, the payload's length in the low one. */
    private static byte[] compact(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length; i++) {
            sum += frame[i];
        }
        frame[0] = (byte) (((sum >> 4 & 15) + (sum & 15) & 15) << 4 | (frame.length - 3));
        return frame;
    }

    /** Queues the frame's tones: 768 samples of each, then 512 of silence. */
    private synchronized void play(byte[] frame) {
        List<Integer> symbols = new ArrayList<Integer>();
        symbols.add(17);
        for (byte b : frame) {
            for (int nibble : new int[] { b >> 4 & 15, b & 15 }) {
                int last = symbols.get(symbols.size() - 1);
                symbols.add(nibble == last ? 16 : nibble);
            }
        }
        symbols.add(18);
        for (int symbol : symbols) {
            for (int i = 0; i < 1280; i++) {
                int sample = i < 768 ? (int) (12000 * Math.sin(2 * Math.PI * RECEIVE[symbol] * i / RATE)) : 0;
                tones.write(sample);
                tones.write(sample >> 8);
            }
        }
    }

    @Override
    public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
        synchronized (this) {
            byte[] queued = tones.toByteArray();
            int count = Math.min(size, queued.length - played);
            if (count > 0) {
                System.arraycopy(queued, played, buffer, offset, count);
                played += count;
                java.util.Arrays.fill(buffer, offset + count, offset + size, (byte) 0);
                return size;
            }
        }
        java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }

    /** The tone's frequency, from its upward zero crossings. */
    private static double frequency(byte[] pcm, int from, int samples) {
        double first = -1;
        double last = -1;
        int crossings = 0;
        int previous = 0;
        for (int i = from; i < from + samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8);
            if (previous < 0 && sample >= 0) {
                last = i - 1 + (double) -previous / (sample - previous);
                first = first < 0 ? last : first;
                crossings++;
            }
            previous = sample;
        }
        return crossings < 2 ? 0 : (crossings - 1) * RATE / (last - first);
    }

    private static int nearest(int[] table, double frequency) {
        int best = 0;
        for (int i = 1; i < table.length; i++) {
            best = Math.abs(table[i] - frequency) < Math.abs(table[best] - frequency) ? i : best;
        }
        return best;
    }
}
