/*
 * Implements a request/response exchange over a BluetoothSocketThread. Requests are framed,
 * checksummed and written to the socket, and replies arrive on the reader thread through onData,
 * which the constructor registers with the thread's frameProcessor hub. sendAndReceive polls the
 * volatile received field until a reply with a matching checksum appears or its time runs out. The
 * sequence number is static, so all instances share it, and constructing any instance resets it to
 * 1.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.abi.observer.bluetooth.ByteDataListener;

public final class CommBluetoothForBP
        implements ByteDataListener {

    private static int sequenceNumber;
    private volatile byte[] received = null;

    public byte lastStatus = 0;
    private String tag = "CommBluetoothForBP";
    public int retryCount = 0;
    public boolean busy = false;
    public BluetoothSocketThread socketThread;

    public CommBluetoothForBP(BluetoothSocketThread bluetoothSocketThread) {
        this.socketThread = bluetoothSocketThread;
        sequenceNumber = 1;
        this.socketThread.frameProcessor.listeners.add(this);
    }

    /**
     * Sends a fixed 6-byte frame B0 03 A0 (i+1) A1 plus a checksum of bytes 2 to 4; for i = 4 that
     * is 0xA0 + 0x05 + 0xA1 = 326, stored as 0x46.
     */
    public final void sendControlFrame(int i) {
        byte frame[] = new byte[6];
        frame[0] = -80;
        frame[1] = 3;
        frame[2] = -96;
        frame[3] = (byte) (i + 1);
        frame[4] = -95;
        frame[5] = (byte) (frame[2] + frame[3] + frame[4]);
        socketThread.write(frame);
        sequenceNumber += 2;
    }

    /**
     * Compares only the first 16 bytes and ignores length, so both arrays need at least 16 bytes.
     */
    public static boolean sameBlock(byte first[], byte second[], int length) {
        int j = 0;
        for (j = 0; j < 16; j++)
            if (first[j] != second[j])
                return false;
        return true;
    }

    /**
     * Reverses the byte order inside each 4-byte group of a 16-byte block, so 01 02 03 04 becomes
     * 04 03 02 01.
     */
    public static byte[] reverseBlocks(byte block[]) {
        byte reversed[] = new byte[16];
        for (int i = 0; i < 4; i++) {
            reversed[i] = block[3 - i];
            reversed[i + 4] = block[7 - i];
            reversed[i + 8] = block[11 - i];
            reversed[i + 12] = block[15 - i];
        }
        return reversed;
    }

    // Sends the payload framed with sequence number and checksum, retrying up to 3 times
    public final byte[] sendAndReceive(byte request[]) {
        int i = 0;
        byte response[] = null;
        if (request.length != 0) {
            for (i = 3; i-- != 0; ) {
                received = null;
                byte frame[] = new byte[request.length + 5];
                frame[0] = -80;
                // Byte 1 is the payload length plus 2; for payload 10 20 and sequence 1 the frame
                // is B0 04 00 01 10 20 31, where 0x31 = 0 + 1 + 0x10 + 0x20.
                frame[1] = (byte) (request.length + 2);
                frame[2] = 0;
                frame[3] = (byte) sequenceNumber;
                int sum = frame[2] + frame[3];
                for (int n = 0; n < request.length; n++) {
                    frame[n + 4] = request[n];
                    sum += frame[n + 4];
                }
                frame[request.length + 4] = (byte) sum;
                socketThread.write(frame);
                // Each attempt polls about 500 times with 1 ms sleeps; a reply that fails the
                // checks stays in received and is checked again until a new one replaces it or
                // time runs out.
                for (int j = 500; j-- > 0; ) {
                    if (received == null) {
                        SystemClock.sleep(1L);
                        continue;
                    }
                    response = null;
                    byte reply[] = received;
                    int replyLength = reply.length;
                    if (reply[0] == -96 && reply[1] + 3 == replyLength) {
                        int payloadLength = replyLength - 5;
                        response = new byte[payloadLength];
                        byte checksum = (byte) (reply[2] + reply[3]);
                        for (int n = 0; n < payloadLength; n++) {
                            response[n] = reply[n + 4];
                            checksum += response[n] & 0xff;
                        }

                        if (checksum == reply[replyLength - 1]) {
                            lastStatus = reply[3];
                            // A0 in the status byte: the device acks the command.
                            if (reply[2] == (byte) 0xA0)
                                ready = true;
                        } else {
                            response = null;
                        }
                    } else {
                        response = null;
                    }
                    if (response != null) {
                        i = 0;
                        break;
                    }
                    SystemClock.sleep(1L);
                }
            }

            // The sequence number moves on once per call, not once per retry.
            sequenceNumber += 2;
        }
        return response;
    }

    @Override
    public final void onData(byte data[]) {
        if (data != null)
            received = data;
    }

    boolean ready = false;

}
