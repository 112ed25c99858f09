package com.dorlavex.guitar.Utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a frame as a row of sine tones through the headset jack: 44.1 kHz, 16-bit mono, 256
 * samples (5.8 ms) a tone, each tone written on its own.
 */
public class TonePlayer {
    static final int SAMPLE_RATE = 44100;
    static final int TONE_SAMPLES = 256;
    private AudioTrack audioTrack;

    public void init() {
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (audioTrack != null) {
            audioTrack.release();
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, TONE_SAMPLES * 2), AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /** Blocks until every tone is written. */
    public synchronized void play(int[] frequencies) {
        byte[] tone = new byte[TONE_SAMPLES * 2];
        for (int frequency : frequencies) {
            for (int i = 0; i < TONE_SAMPLES; i++) {
                short sample = (short) (Short.MAX_VALUE * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
                tone[2 * i] = (byte) sample;
                tone[2 * i + 1] = (byte) (sample >> 8);
            }
            audioTrack.write(tone, 0, tone.length);
        }
    }

    public void playInBackground(final int[] frequencies) {
        new Thread() {
            @Override
            public void run() {
                play(frequencies);
            }
        }.start();
    }
}
