package com.dorlavex.guitar.Utils;

import android.media.AudioRecord;

import java.util.Arrays;

/**
 * Chunk path: reads chunkSize bytes from the recorder; a short chunk sets the level, a long one
 * (768 bytes or more) goes to the pitch analysis.
 */
final class AudioCaptureThread extends Thread {
    final TunnerThread tunner;

    AudioCaptureThread(TunnerThread tunner) {
        this.tunner = tunner;
    }

    @Override
    public void run() {
        AudioRecord record = tunner.audioRecord;
        record.startRecording();
        while (tunner.listening && tunner.recording && (record = tunner.audioRecord) != null) {
            int size = tunner.chunkSize;
            int read = record.read(tunner.readBuffer, 0, size);
            if (read <= 0) {
                continue;
            }
            byte[] chunk = Arrays.copyOf(tunner.readBuffer, read);
            if (size == 128) {
                TunnerThread.measureLevel(tunner, chunk);
            } else if (read >= 768) {
                TunnerThread.dispatchChunk(tunner, chunk);
            }
        }
        TunnerThread.stopListening(tunner, false);
    }
}
