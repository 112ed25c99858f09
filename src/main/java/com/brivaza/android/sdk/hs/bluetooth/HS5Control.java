/*
 * Handles a second device over the same kind of Bluetooth transport. It listens for incoming
 * frames, acknowledges them with the frame's sequence byte and reports a true or false result to
 * the Subject_HS5BT observers. set sends a user's name, number and MAC text in one raw packet, but
 * only after the device answers a readiness command, and then follows it with a framed
 * acknowledgment.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.listener.InitiativeListener;
import com.brivaza.android.sdk.hs.observer_hs5.Subject_HS5BT;

public class HS5Control implements InitiativeListener {
    public Subject_HS5BT hs5Subject;
    public BluetoothTransport myBtSocketThread;
    public Hs5Protocol commBluetoothForHS5;
    private boolean debugEnabled = false;
    private String logTag = "HS5Control";

    public HS5Control(BluetoothTransport blueConn) {
        this.myBtSocketThread = blueConn;
        this.myBtSocketThread.msgDispatcher.addListener(this);
        this.commBluetoothForHS5 = new Hs5Protocol(this.myBtSocketThread);
        hs5Subject = new Subject_HS5BT();
    }

    /**
     * Framed two-byte message; set sends it half a second after the user packet.
     */
    final void sendAck() {
        this.commBluetoothForHS5.sendFramed(new byte[]{(byte) 169, (byte) 233});
    }

    public String Bytes2HexString(byte[] bytes, int length) {
        String result = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
                hex = '0' + hex;
            result += hex.toUpperCase();
        }
        return result;
    }

    public void disconnect() {
        this.myBtSocketThread.disconnect();
    }

    @Override
    public void msgInitiative(byte[] command) {
        // Accepts only frames whose bytes 0, 2 and 4 hold the fixed markers. Byte 3 is echoed back
        // as the acknowledgment sequence, and byte 5 is the message type.
        if (command[0] != -96)
            return;
        if (command[2] != -96)
            return;
        if (command[4] != (byte) 0xa9)
            return;
        switch (command[5]) {
            // Type 0xE0 carries a status in byte 6: 2 reports success and 3 failure, both
            // acknowledged, while 1 starts a runner thread with no acknowledgment here. Any other
            // status is neither acknowledged nor reported.
            case (byte) (0xe0):
                switch (command[6]) {
                    case 2:
                        commBluetoothForHS5.sendAck(command[3] & 0xff);
                        hs5Subject.notifyObserverResult(true);
                        return;
                    case 3:
                        commBluetoothForHS5.sendAck(command[3] & 0xff);
                        hs5Subject.notifyObserverResult(false);
                        return;
                    case 1:
                        new Hs5ControlRunner(this).start();
                        return;
                    default:
                        break;
                }
                break;
            default:
                // Every other type is acknowledged and reported as a failure.
                commBluetoothForHS5.sendAck(command[3] & 0xff);
                hs5Subject.notifyObserverResult(false);
                break;

        }

    }

    public void set(String userName, int userId, String deviceMac) {
        // Nothing is sent unless the readiness command 0xA9 0xF1 gets a reply.
        boolean isReady = this.commBluetoothForHS5.sendWithRetry(new byte[]{(byte) 169, (byte) 241}) != null;
        if (isReady) {
            // The MAC text goes at the start of a zero-filled 32-byte block.
            byte[] data = new byte[32];
            byte[] macBytes = deviceMac.getBytes();
            System.arraycopy(macBytes, 0, data, 0, macBytes.length);
            int length = data.length;
            byte[] nameBytes = userName.getBytes();
            // drop the first and the last character of the name
            nameBytes = HS5Control.bytesCutt(1, nameBytes.length - 2, nameBytes);

            // The packet is 66 bytes: a 2-byte header, a 32-byte name field, then the MAC block.
            // The first header byte is 66 >>> 8 = 0, and the second carries the low 8 bits of
            // userId.
            byte[] packet = new byte[2 + 32 + length];
            packet[1] = ((byte) userId);
            packet[0] = ((byte) (packet.length >>> 8));

            int k = 0;
            while (k < nameBytes.length) {
                packet[(k + 2)] = nameBytes[k];
                k++;
            }
            // The rest of the 32-byte name field is filled with zeros after the name bytes.
            k = 2 + nameBytes.length;
            while (k < 2 + 32) {
                packet[k] = 0;
                k++;
            }
            k = 2 + 32;
            while (k < packet.length) {
                packet[k] = data[(k - (2 + 32))];
                k++;
            }

            if (this.debugEnabled) {
                Hs5Protocol.bytesToHex(packet, packet.length);
            }
            this.commBluetoothForHS5.sendRaw(packet);
            SystemClock.sleep(500);
            sendAck();
        }
    }

    /**
     * Copies source[offset] through source[relLength] inclusive. With offset 1 and relLength 3,
     * the bytes of "xAnny" give "Ann", which is how set trims a 5-byte name.
     */
    public static byte[] bytesCutt(int offset, int relLength, byte[] source) {
        byte[] bytes = new byte[relLength - offset + 1];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = source[(offset + i)];
        }
        return bytes;
    }

}
