package com.dorlavex.guitar.Utils;

import android.media.AudioRecord;

/**
 * Sequence path: reads the recorder 2048 bytes at a time and hands each note sequence that
 * decodeSequence completes to the thread's listeners.
 */
final class NoteDetectThread extends Thread {
    final TunnerThread tunner;

    NoteDetectThread(TunnerThread tunner) {
        this.tunner = tunner;
    }

    @Override
    public void run() {
        AudioRecord record = tunner.audioRecord;
        record.startRecording();
        while (tunner.listening && tunner.recording && (record = tunner.audioRecord) != null) {
            if (record.read(tunner.readBuffer, 0, tunner.readBuffer.length) < tunner.readBuffer.length) {
                continue;
            }
            byte[] data = TunnerThread.decodeSequence(tunner, tunner.readBuffer);
            if (data != null) {
                tunner.resultListener.notifyListeners(data);
            }
        }
        TunnerThread.stopListening(tunner, false);
    }
}
