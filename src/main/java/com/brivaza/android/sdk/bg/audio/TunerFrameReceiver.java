package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

import com.dorlavex.guitar.Utils.TonePlayer;
import com.dorlavex.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.bg.callback.ByteMessageListener;

/**
 * Compact frames carry the checksum in the high nibble of byte 0 and the payload length in its low
 * nibble. They continue with command, sequence, then payload.
 */
public final class TunerFrameReceiver implements ByteMessageListener {
    private volatile byte[] lastMessage;
    boolean debug;
    TonePlayer serial;
    private int sequence;

    public TunerFrameReceiver(TunnerThread tunnerThread) {
        this.debug = true;
        this.serial = new TonePlayer();
        this.serial.init();
        this.sequence = 0;
        tunnerThread.resultListener.removeListener(this);
        tunnerThread.resultListener.addListener(this);
    }

    /**
     * Returns the payload bytes after the 3-byte header, or null. A valid frame moves the sequence
     * to its own sequence + 1.
     */
    private byte[] parseFrame(byte[] frame, int responseType) { //handle the return frame
        if (frame == null) {
            return null;
        }
        if (this.debug) {
            toHexString(frame, frame.length);
        }
        int length = frame.length;
        // Byte 0 holds a 4-bit length, so a valid frame is 3 to 18 bytes.
        if (length < 3) {
            return null;
        }
        // Low nibble of the first byte holds the payload length
        if ((frame[0] & 15) + 3 != length) {
            return null;
        }
        // Reply types fix the total length and usually byte 3, the first payload byte. Types 3 and
        // 41 check length only, and unlisted types skip this step.
        if (responseType == 0 && (length != 7 || frame[5] != (byte) 1)) {
            return null;
        }
        if (responseType == 1 && (length != 22 || frame[5] != (byte) 32)) {
            return null;
        }
        if (responseType == 2 && (length != 13 || frame[3] != (byte) -48)) {
            return null;
        }
        if (responseType == 3 && length != 4) {
            return null;
        }
        if (responseType == 31 && (length != 17 || frame[3] != (byte) -31)) {
            return null;
        }
        if (responseType == 32 && (length != 13 || frame[3] != (byte) -30)) {
            return null;
        }
        if (responseType == 33 && (length != 7 || frame[3] != (byte) -29)) {
            return null;
        }
        if (responseType == 34 && (length != 7 || frame[3] != (byte) -28)) {
            return null;
        }
        if (responseType == 35 && (length != 11 || frame[3] != (byte) -27)) {
            return null;
        }
        if (responseType == 36 && (length != 12 || frame[3] != (byte) -26)) {
            return null;
        }
        if (responseType == 42 && (length != 18 || frame[3] != (byte) -5)) {
            return null;
        }
        if (responseType == 41 && length != 13) {
            return null;
        }
        if (responseType == 40 && (length != 4 || frame[3] != (byte) -3 && frame[3] != (byte) -2)) {
            return null;
        }
        if (responseType == 52 && (length != 4 || frame[3] != (byte) 80)) {
            return null;
        }
        if (responseType == 51 && (length != 4 || frame[3] != (byte) 80)) {
            return null;
        }
        if (responseType == 50 && (length != 4 || frame[3] != (byte) 80)) {
            return null;
        }
        if (responseType == 66 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 65 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 64 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 63 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 62 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 61 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (responseType == 60 && (length != 4 || frame[3] != (byte) 37)) {
            return null;
        }
        if (this.debug) {
            toHexString(frame, frame.length);
        }
        // High nibble of the first byte holds the checksum
        byte expectedChecksum = (byte) (frame[0] >> 4 & 15);
        byte total = (byte) (frame[1] + frame[2]);
        byte[] payload = new byte[(frame.length - 3)];
        for (int index = 0; index < frame.length - 3; index++) {
            payload[index] = frame[index + 3];
            total += payload[index];
        }
        if (this.debug) {
            toHexString(new byte[]{total}, 1);
        }
        // Folds the byte sum into 4 bits: high nibble + low nibble, masked. Example: sum 0x5C
        // gives 5 + 12 = 17, and 17 & 15 = 1.
        byte checksum = (byte) ((byte) ((byte) ((total & 240) >> 4) + (byte) (total & 15)) & 15);
        if (this.debug) {
            toHexString(new byte[]{checksum}, 1);
        }
        if (checksum != expectedChecksum) {
            return null;
        }
        // sendCommand stamps the next frame with this value and then adds 2.
        this.sequence = frame[2] + 1;
        return payload;
    }

    private static String toHexString(byte[] bytes, int count) {
        String hexString;
        String result = "";
        int index = 0;
        while (index < count) {
            hexString = Integer.toHexString(bytes[index] & 255);
            if (hexString.length() == 1) {
                hexString = new StringBuilder(String.valueOf('0')).append(hexString).toString();
            }
            index++;
            result = new StringBuilder(String.valueOf(result)).append(hexString.toUpperCase()).toString();
        }
        return result;
    }

    /**
     * Fire-and-forget 4-byte frame with payload length 1, using sequence + 1 without storing it.
     * No reply is awaited. Example: sequence 0, value 5 gives sum 6 and byte 0 = 0x61.
     */
    public final void sendControl(byte command, byte value) {
        byte[] frame = new byte[4];
        frame[1] = 0;
        frame[2] = (byte) (this.sequence + 1);
        frame[3] = value;
        byte total = (byte) ((frame[1] + frame[2]) + frame[3]);
        // The shift into a byte keeps only the low 4 bits of the folded sum, matching the & 15 in
        // parseFrame.
        frame[0] = (byte) (((byte) ((byte) (((byte) ((total & 240) >> 4)) + ((byte) (total & 15))) << 4)) + 1);
        if (this.debug) {
            toHexString(frame, frame.length);
        }

        int[] frequencies = NibbleCodec.indexToFrequency(NibbleCodec.encodeNibbles(frame));
        this.serial.playInBackground(frequencies);
    }

    public final byte[] sendCommand(byte command, byte[] payload, int responseType) {
        byte[] response = null;
        PitchCollector.result = null;
        byte[] frame;
        if (payload != null) {
            frame = new byte[(payload.length + 3)];
            frame[1] = command;

            // Byte 2 carries the current sequence. The counter then moves on by 2, unless a parsed
            // reply resets it.
            int total = (frame[1]) + (frame[2] = (byte) this.sequence);

            this.sequence += 2;
            for (int index = 0; index < payload.length; index++) {
                frame[index + 3] = payload[index];
                total += frame[index + 3];
            }
            // Header byte is the checksum nibble over the length nibble. Payloads over 15 bytes
            // wrap the length nibble. Example: command 0x10, sequence 0, payload {5} gives sum
            // 0x15, fold 6, header 0x61.
            frame[0] = (byte) ((byte) (((byte) ((total & 240) >> 4)) + ((byte) (total & 15))) << 4);
            frame[0] = (byte) (frame[0] + ((byte) (payload.length & 15)));

        } else {
            frame = null;
            return null;
        }
        int[] frequencies = NibbleCodec.indexToFrequency(NibbleCodec.encodeNibbles(frame));
        // Poll budget scales with frame size. Example: a 4-byte frame gives (5 × 11.6 + 440.8) ×
        // 1.5 = 748 polls.
        int waitLimit = (int) ((((((double) (frame.length + 1)) * 11.6d) + 440.8d) * 1.5d));

        if (frame.length == 0) {
            return null;
        }
        // Up to 5 attempts, each replaying the frame in the background.
        int attempts = 5;
        while (true) {
            int remainingAttempts = attempts - 1;
            if (attempts == 0) {
                return response;
            }
            if (this.debug) {
                toHexString(frame, frame.length);
            }

            this.serial.playInBackground(frequencies);
            int waitTicks;
            if (waitLimit == 0) {
                waitTicks = 1000;
            } else {
                waitTicks = waitLimit;
            }
            while (true) {
                int nextWaitTicks = waitTicks - 1;
                if (waitTicks <= 0) {
                    break;
                } else if (this.lastMessage == null || this.lastMessage.length <= 3) {
                    response = null;
                } else {
                    byte[] message;
                    synchronized (this) {
                        message = this.lastMessage;
                        this.lastMessage = null;
                    }
                    response = parseFrame(message, responseType);
                }
                if (response != null) {
                    break;
                }
                SystemClock.sleep(1);
                waitTicks = nextWaitTicks;
            }
            if (response != null) {
                return response;
            }
            attempts = remainingAttempts;
        }
    }

    @Override
    public final synchronized void msgByte(byte[] message) {
        this.lastMessage = message;
    }
}
