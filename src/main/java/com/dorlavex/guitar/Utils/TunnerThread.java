package com.dorlavex.guitar.Utils;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;

import com.brivaza.android.sdk.bg.audio.PitchCollector;
import com.brivaza.android.sdk.bg.callback.ByteMessageDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TunnerThread {
    public static byte[] decodedData;
    public static int sampleRate;
    private static int tunerBase;
    public static byte[] sampleBuffer;
    LinkedHashMap noteCounts;
    int[] recentNotes;
    ArrayList noteSequence;
    public byte[] readBuffer = new byte[2048];
    int frameSize = 1024;
    boolean recording = true;
    AudioRecord audioRecord = null;
    boolean listening = true;
    boolean stopped = false;
    int chunkSize = 128;
    private byte[] pcmBuffer = new byte[1024];
    private Object lock = new Object();
    boolean isXiaomi = false;
    public ByteMessageDispatcher resultListener;

    public TunnerThread(int mode) {
        if (this.audioRecord == null) {
            try {
                // Encoding 2 is 16-bit PCM, and source 1 is the microphone. The recorder gets
                // twice the reported minimum buffer.
                int bufferSize = AudioTrack.getMinBufferSize(44100, 2, 2);
                this.audioRecord = new AudioRecord(1, 44100, 2, 2, bufferSize * 2);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        this.listening = true;
        this.resultListener = new ByteMessageDispatcher();

        String brand = Build.BRAND;
        String model = Build.MODEL;

        if (brand.contains("mi") || brand.contains("Mi")) {
            this.isXiaomi = true;
        }

        // Mode 0 picks the worker by model, mode 1 always starts NoteDetectThread, and any other
        // mode starts no worker.
        if (mode == 0) {
            if (model.contains("SM-N9006")) {
                new NoteDetectThread(this).start();
            } else {
                new AudioCaptureThread(this).start();
            }
        } else if (mode == 1) {
            new NoteDetectThread(this).start();
        }
    }

    /**
     * Only clears listening; the recorder is left to stop().
     */
    static void stopListening(TunnerThread thread, boolean flag) {
        thread.listening = false;
    }

    // **************************简谱
    private synchronized void processChunk(byte[] data) {
        // data must hold at least 768 bytes, or arraycopy throws.
        System.arraycopy(data, 0, this.pcmBuffer, 0, 768);

        final double getfreq = this.processSampleData(pcmBuffer, sampleRate);
        // The native result is halved before any threshold is applied.
        double freq = getfreq / 2;
        if (freq > 500) {
            byte[] getData = PitchCollector.collectNote(freq, this.pcmBuffer);
            // A null result returns before chunkSize is reset, so a chunk that measureLevel raised
            // to 1024 stays raised.
            if (getData == null) {
                return;
            }

            this.resultListener.notifyListeners(getData);
        }

        this.chunkSize = 128;

    }

    /**
     * Detects four notes in the buffer, keeps them with the last one of the previous call and
     * builds a note sequence that starts with 906 and ends with 601; returns the encoded
     * sequence once it is complete, else null.
     */
    static byte[] decodeSequence(TunnerThread thread, byte[] data) {
        int[] detected = new int[4];
        thread.noteCounts = new LinkedHashMap<>();
        int count = 0;
        // With 2048 bytes the offsets are 256, 512, 768 and 1024, exactly the four slots of
        // detected; a longer buffer would index past them. Each frame gets 512 bytes, and the rest
        // of its 1024 stays zero.
        for (int offset = 256; offset < data.length - 1024 + 256; offset += 256) {
            byte[] frame = new byte[1024];
            System.arraycopy(data, offset, frame, 0, 512);
            detected[count] = thread.detectNote(frame);
            count++;
        }
        // recentNotes holds five notes: the last one from the previous call at index 0 and the
        // four new ones after it. On the first call index 4 stays 0 until the next call shifts it.
        if (thread.recentNotes == null) {
            thread.recentNotes = new int[5];
            System.arraycopy(detected, 0, thread.recentNotes, 0, 4);
        } else {
            System.arraycopy(thread.recentNotes, 4, thread.recentNotes, 0, 1);
            System.arraycopy(detected, 0, thread.recentNotes, 1, 4);
        }
        // LinkedHashMap keeps first-seen order, so notes are checked in the order they were heard.
        for (int note : thread.recentNotes) {
            thread.noteCounts.put(note,
                    thread.noteCounts.containsKey(Integer.valueOf(note))
                    ? ((Integer) thread.noteCounts.get(Integer.valueOf(note))).intValue() + 1 : 1);
        }
        for (Object item : thread.noteCounts.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            int note = ((Integer) entry.getKey()).intValue();
            int hits = ((Integer) entry.getValue()).intValue();
            // A note counts only if it is seen at least twice and is above 500. When isXiaomi is
            // set, 8929 passes even with a single hit.
            if ((hits < 2 || note <= 500) && (note != 8929 || !thread.isXiaomi)) {
                continue;
            }
            // 906 opens a new sequence, but not when it repeats the last stored note, so a held
            // start tone does not reset what has been collected.
            if (note == 906) {
                if (thread.noteSequence != null && thread.noteSequence.size() > 0
                        && note == ((Integer) thread.noteSequence.get(thread.noteSequence.size() - 1)).intValue()) {
                    continue;
                }
                thread.noteSequence = new ArrayList<>();
                thread.noteSequence.add((Integer) entry.getKey());
                decodedData = null;
            } else {
                // 601 closes a sequence only if that sequence began with 906. The sequence is then
                // encoded, the state is cleared and the result is returned.
                if (thread.noteSequence != null && thread.noteSequence.size() > 0
                        && ((Integer) thread.noteSequence.get(0)).intValue() == 906 && note == 601) {
                    thread.noteSequence.add((Integer) entry.getKey());
                    decodedData = encodeNotes(notesToIndices(thread.noteSequence));
                    thread.noteSequence.remove(thread.noteSequence);
                    thread.noteSequence.clear();
                    thread.recentNotes = null;
                    return decodedData;
                }
                // Other notes are added only to an open sequence and only when they differ from
                // the last note, so a held note is stored once.
                if (thread.noteSequence == null || thread.noteSequence.size() <= 0
                        || ((Integer) thread.noteSequence.get(0)).intValue() != 906
                        || note == ((Integer) thread.noteSequence.get(thread.noteSequence.size() - 1)).intValue()) {
                    continue;
                }
                thread.noteSequence.add((Integer) entry.getKey());
            }
            // At most one note is accepted per call.
            break;
        }
        return null;
    }

    public native double processSampleData(byte[] bytes, int i);

    // **************************简谱

    /**
     * Packs the notes between the first and the last entry two to a byte (high and low half);
     * 16 repeats the previous note.
     */
    private static byte[] encodeNotes(int[] data) {
        byte[] notes;
        if (data.length % 2 == 0) {
            notes = new byte[(data.length - 2) / 2];

            int lastNote = -1;
            for (int i = 1; i < data.length - 1; i += 2) {
                byte doubleNote;
                if (data[i] == 16) {
                    doubleNote = (byte) lastNote;
                } else {
                    doubleNote = (byte) data[i];
                    lastNote = data[i];
                }
                byte doubleNote2;
                if (data[i + 1] == 16) {
                    doubleNote2 = (byte) lastNote;
                } else {
                    doubleNote2 = (byte) data[i + 1];
                    lastNote = data[i + 1];
                }

                byte doubleNote_ = (byte) (doubleNote * 16 + doubleNote2);
                notes[(i - 1) / 2] = doubleNote_;
            }
        } else {
            notes = new byte[(data.length - 2) / 2 + 1];

            int lastNote = -1;
            for (int i = 1; i < data.length - 1; i += 2) {
                byte doubleNote;
                if (data[i] == 16) {
                    doubleNote = (byte) lastNote;
                } else {
                    doubleNote = (byte) data[i];
                    lastNote = data[i];
                }
                byte doubleNote2;
                if (i == data.length - 2) {
                    doubleNote2 = 0;
                } else if (data[i + 1] == 16) {
                    doubleNote2 = (byte) lastNote;
                } else {
                    doubleNote2 = (byte) data[i + 1];
                    lastNote = data[i + 1];
                }
                byte doubleNote_ = (byte) (doubleNote * 16 + doubleNote2);
                notes[(i - 1) / 2] = doubleNote_;
            }
        }
        return notes;
    }

    /**
     * Each tone number is mapped to its rank, from 8929 as 0 to 601 as 18; 1202 becomes 16, the
     * repeat marker. Any other value stays 0.
     */
    private static int[] notesToIndices(ArrayList notes) {
        int[] result = new int[notes.size()];
        for (int i = 0; i < notes.size(); i++) {
            if (((Integer) notes.get(i)).intValue() == 8929) {
                result[i] = 0;
            } else if (((Integer) notes.get(i)).intValue() == 7813) {
                result[i] = 1;
            } else if (((Integer) notes.get(i)).intValue() == 6944) {
                result[i] = 2;
            } else if (((Integer) notes.get(i)).intValue() == 6250) {
                result[i] = 3;
            } else if (((Integer) notes.get(i)).intValue() == 5682) {
                result[i] = 4;
            } else if (((Integer) notes.get(i)).intValue() == 5208) {
                result[i] = 5;
            } else if (((Integer) notes.get(i)).intValue() == 4808) {
                result[i] = 6;
            } else if (((Integer) notes.get(i)).intValue() == 4464) {
                result[i] = 7;
            } else if (((Integer) notes.get(i)).intValue() == 4167) {
                result[i] = 8;
            } else if (((Integer) notes.get(i)).intValue() == 3676) {
                result[i] = 9;
            } else if (((Integer) notes.get(i)).intValue() == 3289) {
                result[i] = 10;
            } else if (((Integer) notes.get(i)).intValue() == 2841) {
                result[i] = 11;
            } else if (((Integer) notes.get(i)).intValue() == 2500) {
                result[i] = 12;
            } else if (((Integer) notes.get(i)).intValue() == 2155) {
                result[i] = 13;
            } else if (((Integer) notes.get(i)).intValue() == 1838) {
                result[i] = 14;
            } else if (((Integer) notes.get(i)).intValue() == 1524) {
                result[i] = 15;
            } else if (((Integer) notes.get(i)).intValue() == 1202) {
                result[i] = 16;
            } else if (((Integer) notes.get(i)).intValue() == 906) {
                result[i] = 17;
            } else if (((Integer) notes.get(i)).intValue() == 601) {
                result[i] = 18;
            }
        }
        return result;
    }

    /**
     * The result is halved as in processChunk, and bands include their lower bound. For example,
     * 1000 gives 906. Anything below 500 or at or above 10000 gives 0.
     */
    final synchronized int detectNote(byte[] data) {
        int toneNumber = 0;

        double getfreq = processSampleData(data, sampleRate);

        double freq = getfreq / 2;

        if (10000d > freq && freq >= 8371) {
            toneNumber = 8929;
        } else if (8371d > freq && freq >= 7378d) {
            toneNumber = 7813;
        } else if (7378d > freq && freq >= 6597d) {
            toneNumber = 6944;
        } else if (6597d > freq && freq >= 5966d) {
            toneNumber = 6250;
        } else if (5966d > freq && freq >= 5445d) {
            toneNumber = 5682;
        } else if (5445d > freq && freq >= 5008d) {
            toneNumber = 5208;
        } else if (5008d > freq && freq >= 4636d) {
            toneNumber = 4808;
        } else if (4636d > freq && freq >= 4315d) {
            toneNumber = 4464;
        } else if (4315d > freq && freq >= 3921d) {
            toneNumber = 4167;
        } else if (3921d > freq && freq >= 3482d) {
            toneNumber = 3676;
        } else if (3482d > freq && freq >= 3065d) {
            toneNumber = 3289;
        } else if (3065d > freq && freq >= 2670d) {
            toneNumber = 2841;
        } else if (2670d > freq && freq >= 2327d) {
            toneNumber = 2500;
        } else if (2327d > freq && freq >= 1996d) {
            toneNumber = 2155;
        } else if (1996d > freq && freq >= 1681d) {
            toneNumber = 1838;
        } else if (1681d > freq && freq >= 1363d) {
            toneNumber = 1524;
        } else if (1363d > freq && freq >= 1054d) {
            toneNumber = 1202;
        } else if (1054d > freq && freq >= 753d) {
            toneNumber = 906;
        } else if (753d > freq && freq >= 500d) {
            toneNumber = 601;
        }

        return toneNumber;
    }

    /**
     * Stores the samples and switches to the larger chunk size when the average
     * amplitude of the first 64 little-endian 16-bit samples' sum exceeds 1000.
     */
    static void measureLevel(TunnerThread thread, byte[] data) {
        TunnerThread.sampleBuffer = data;
        int[] levels = new int[data.length / 2];
        int total = 0;
        for (int i = 0; i < TunnerThread.sampleBuffer.length / 2; i++) {
            byte[] pair = new byte[2];
            byte[] samples = TunnerThread.sampleBuffer;
            int index = i * 2;
            pair[0] = samples[index];
            pair[1] = TunnerThread.sampleBuffer[index + 1];
            if (pair.length > 2) {
                throw new IllegalArgumentException("byte array size > 2 !");
            }
            short value = 0;
            // Reads the pair as little-endian, so bytes {0x10, 0x27} give 0x2710 = 10000.
            for (int j = pair.length - 1; j >= 0; j--) {
                value = (short) ((short) (value << 8) | pair[j] & 0xff);
            }
            levels[i] = Math.abs(value);
            total += levels[i];
        }
        // The sum is always divided by 64, which is the mean only for a 128-byte buffer. This step
        // only raises chunkSize; processChunk sets it back to 128.
        if (total / 64 > 1000) {
            thread.chunkSize = 1024;
        }
    }

    static void dispatchChunk(TunnerThread thread, byte[] data) {
        thread.processChunk(data);
    }

    static {
        // The native library must be loaded before processSampleData can run. sampleRate matches
        // the 44100 Hz recorder.
        System.loadLibrary("FFT");
        TunnerThread.sampleRate = 44100;
        TunnerThread.tunerBase = 8466;

        TunnerThread.sampleBuffer = new byte[128];
    }

    /**
     * Does nothing unless the recorder exists and is initialized. Nulling it after release makes a
     * second call return early.
     */
    public final void stop() {
        if (this.audioRecord == null) {
            return;
        }
        if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        this.stopped = true;
        this.recording = false;
        this.audioRecord.stop();
        this.audioRecord.release();
        this.audioRecord = null;
    }
}
