package com.brivaza.android.sdk.bg.audio;

import android.os.Build;
import android.os.SystemClock;

import com.dorlavex.guitar.Utils.TonePlayer;
import com.dorlavex.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.bg.callback.ByteMessageListener;

/**
 * Sends frames as tone sequences and polls for the reply that msgByte stores. Frames start with
 * -80 and replies with -96, and each ends with a one-byte additive checksum.
 */
public final class TunerFrameSender implements ByteMessageListener {
    private volatile byte[] lastMessage;
    boolean debug;
    TonePlayer serial;
    private int sequence;

    /**
     * Removes this instance from the thread's message source and then adds it back as a listener.
     */
    public TunerFrameSender(TunnerThread tunnerThread) {
        this.debug = true;
        this.serial = new TonePlayer();
        this.serial.init();
        this.sequence = 0;
        tunnerThread.resultListener.removeListener(this);
        tunnerThread.resultListener.addListener(this);
    }

    /**
     * Two upper-case hex digits per byte, e.g. {10, -1} gives "0AFF". The & 255 stops a negative
     * byte from sign-extending. Count must not exceed bytes.length.
     */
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
     * Plays five tones of 1000. This is index 19 in the transmit table of
     * NibbleCodec.indexToFrequency.
     */
    public final void setTimeouts() {
        this.serial.play(new int[]{1000, 1000, 1000, 1000, 1000});
    }

    /**
     * Frame is -80, payload length + 2, command, sequence, payload, checksum. The checksum is the
     * low byte of the sum of bytes 2 to the end. Example: command 1, sequence 0, payload {2} gives
     * B0 03 01 00 02 03.
     */
    public final byte[] sendFrame(byte command, byte[] payload, int responseType) {
        int checksum;
        byte[] response = null;
        byte[] frame;
        if (payload != null) {
            frame = new byte[(payload.length + 5)];
            frame[0] = (byte) -80;
            frame[1] = (byte) (payload.length + 2);
            frame[2] = command;
            checksum = frame[2];
            frame[3] = (byte) this.sequence;
            checksum += frame[3];
            for (int index = 0; index < payload.length; index++) {
                frame[index + 4] = payload[index];
                checksum += frame[index + 4];
            }
            frame[payload.length + 4] = (byte) checksum;
        } else {
            frame = null;
        }
        if (frame == null) {
            return null;
        }
        int[] frequencies = NibbleCodec.indexToFrequency(NibbleCodec.encodeNibbles(frame));
        if (frame.length == 0) {
            return null;
        }

        // Up to 3 attempts, each replaying the whole frame. Null is returned only after every
        // attempt times out.
        int attempts = 3;
        while (true) {
            int remainingAttempts = attempts - 1;
            if (attempts == 0) {
                return response;
            }
            if (this.debug) {
                toHexString(frame, frame.length);
            }

            this.serial.play(frequencies);
            // About 1000 polls of roughly 1 ms each (500 on HTC models) before the frame is played
            // again.
            int waitTicks = 1000;
            if (Build.MODEL.contains("HTC")) {
                waitTicks = 500;
            }
            // Poll for a reply roughly once per millisecond
            while (true) {
                int nextWaitTicks = waitTicks - 1;
                if (waitTicks <= 0) {
                    break;
                }
                // On HTC, for reply types 30 and 43, the setTimeouts tones play once per attempt,
                // on the first poll.
                if (Build.MODEL.contains("HTC") && nextWaitTicks == 499 && (responseType == 30 || responseType == 43)) {
                    setTimeouts();
                }
                response = receiveFrame(responseType);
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

    /**
     * Checks the stored reply and clears it whether it passes or not, so each message is judged
     * once. Returns null if none is waiting or it fails a check.
     */
    public final byte[] receiveFrame(int responseType) {
        byte[] payload = null;
        if (this.lastMessage != null) {
            byte[] message = this.lastMessage;
            // At least 5 bytes are needed before indexes 0 to 4 are read.
            if (message == null || message.length < 5) {
                payload = null;
            } else {
                if (this.debug) {
                    toHexString(message, message.length);
                }
                // Header rules are byte 0 == -96, byte 4 == -94 and byte 1 + 3 == total length. A
                // 7-byte reply needs byte 1 == 4.
                if (message[0] != (byte) -96 || message[1] + 3 != message.length || message[4] != (byte) -94) {
                    payload = null;
                } else if ((responseType != 0 || (message.length == 7 && message[5] == (byte) 1)) && ((responseType != 1 || (message.length == 22 && message[5] == (byte) 32)) && ((responseType != 2 || (message.length == 7 && (message[5] == (byte) 45 || message[5] == (byte) 46))) && ((responseType != 32 || (message.length == 22 && message[2] == (byte) 50 && message[5] == (byte) 63)) && ((responseType != 31 || (message.length == 16 && message[2] == (byte) 49 && message[5] == (byte) 63)) && ((responseType != 30 || (message.length == 28 && message[2] == (byte) 48 && message[5] == (byte) 63)) && ((responseType != 43 || (message.length == 23 && message[2] == (byte) 34 && message[5] == (byte) -5)) && ((responseType != 42 || (message.length == 23 && message[2] == (byte) 33 && message[5] == (byte) -5)) && ((responseType != 41 || (message.length == 23 && message[2] == (byte) 32 && message[5] == (byte) -5)) && ((responseType != 40 || (message.length == 7 && (message[5] == (byte) -3 || message[5] == (byte) -2))) && ((responseType != 51 || (message.length == 7 && message[5] == (byte) 80)) && ((responseType != 50 || (message.length == 7 && message[5] == (byte) 80)) && ((responseType != 65 || (message.length == 7 && message[2] == (byte) -91 && message[5] == (byte) 37)) && ((responseType != 64 || (message.length == 7 && message[2] == (byte) -92 && message[5] == (byte) 37)) && ((responseType != 63 || (message.length == 7 && message[2] == (byte) -93 && message[5] == (byte) 37)) && ((responseType != 62 || (message.length == 7 && message[2] == (byte) -94 && message[5] == (byte) 37)) && ((responseType != 61 || (message.length == 7 && message[2] == (byte) -95 && message[5] == (byte) 37)) && (responseType != 60 || (message.length == 7 && message[2] == (byte) -96 && message[5] == (byte) 37))))))))))))))))))) {
                    if (this.debug) {
                        toHexString(message, message.length);
                    }
                    payload = new byte[(message.length - 6)];
                    // Checksum covers bytes 2..4 and the payload
                    byte checksum = (byte) (message[2] + message[3] + message[4]);
                    for (int index = 0; index < message.length - 6; index++) {
                        payload[index] = message[index + 5];
                        checksum += payload[index];
                    }
                    if (this.debug) {
                        toHexString(new byte[]{checksum}, 1);
                    }
                    // A checksum mismatch drops the payload even though the header matched.
                    if (checksum != message[message.length - 1]) {
                        payload = null;
                    }
                } else {
                    payload = null;
                }
            }
            synchronized (this) {
                if (this.lastMessage == message) {
                    this.lastMessage = null;
                }
            }
        }
        return payload;
    }

    @Override
    public final synchronized void msgByte(byte[] message) {
        // Only the newest message is kept, so an unread earlier one is overwritten.
        this.lastMessage = message;
    }
}
