/*
 * Runs a blocking read loop on a Bluetooth socket and hands each received frame to one or both of
 * two hubs, chosen by the frame's type byte. Each read is treated as one whole frame:
 * validateFrame keeps it only if it is at least 6 bytes long and its length equals byte 1 plus 3,
 * and drops it otherwise. Writes go straight to the socket's output stream on the caller's thread.
 * When a read fails or the stream ends, the loop stops, the socket is closed, the device is
 * removed from ConnectionRegistry.connectionMap and each observer in listeners gets onComplete.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.brivaza.android.sdk.abi.observer.bluetooth.ByteDataObserver;
import com.brivaza.android.sdk.abi.observer.bluetooth.ByteListenerHub;
import com.brivaza.android.sdk.abi.observer.bluetooth.ByteObserverHub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public final class BluetoothSocketThread extends Thread {

    private byte frameType;
    public ByteObserverHub listeners;
    public ByteListenerHub frameProcessor;
    public BluetoothDevice device = null;
    public BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    public boolean running = true;

    private int readLength = 0;
    /**
     * One read fills at most 256 bytes, so a frame has to arrive whole, in a single read of up to
     * this size, to pass validation.
     */
    private byte readBuffer[] = new byte[256];
    private String ThreadName = "SocketRWThread";

    // Copies the first length bytes; returns null unless they form a complete frame
    private static byte[] validateFrame(byte buffer[], int length) {
        byte original[] = new byte[length];
        for (int i = 0; i < length; i++) {
            original[i] = buffer[i];
        }
        if (original.length < 6) {
            return null;
        }
        // Byte 1 counts the bytes after the first three, so a frame whose byte 1 is 3 must be
        // exactly 6 bytes long.
        if (original.length != original[1] + 3) {
            return null;
        }
        return original;
    }

    public BluetoothSocketThread(BluetoothDevice bluetoothDevice,
                                 BluetoothSocket bluetoothSocket) throws IOException {
        super();
        this.device = bluetoothDevice;
        this.socket = bluetoothSocket;
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        this.listeners = new ByteObserverHub();
        this.frameProcessor = new ByteListenerHub();
    }

    public final void write(byte buffer[]) {
        try {
            outputStream.write(buffer, 0, buffer.length);
            outputStream.flush();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    @Override
    public final void run() {
        while (this.running) {
            try {
                readLength = inputStream.read(this.readBuffer);
                // A return of -1 means end of stream; throwing sends it down the same teardown
                // path as a read error.
                if (readLength < 0) {
                    throw new IOException("Bluetooth input stream closed");
                }
                byte frame[] = null;
                if (this.readBuffer != null && readLength > 0) {
                    frame = validateFrame(this.readBuffer, readLength);
                }
                if (frame == null) {
                    continue;
                }
                // Byte 5 picks the recipient: the first seven types go to frameProcessor only, 58
                // and 48 to both hubs, the next six to listeners only, and any other type to
                // frameProcessor.
                frameType = frame[5];
                switch (frameType) {
                    case -5:
                    case -3:
                    case 33:
                    case 32:
                    case 36:
                    case 64:
                    case 65:
                        // Validation runs again for each delivery, so each hub gets its own fresh
                        // copy instead of the shared readBuffer.
                        this.frameProcessor.notifyBytes(validateFrame(this.readBuffer, readLength));
                        break;
                    case 58: // ':'
                    case 48:
                        this.listeners.notifyBytes(validateFrame(this.readBuffer, readLength));
                        this.frameProcessor.notifyBytes(validateFrame(this.readBuffer, readLength));
                        break;
                    case 62: // '>'
                    case 50:
                    case 60:
                    case 61:
                    case 54:
                    case 56:
                        this.listeners.notifyBytes(validateFrame(this.readBuffer, readLength));
                        break;

                    default:
                        this.frameProcessor.notifyBytes(validateFrame(this.readBuffer, readLength));

                }
            } catch (IOException ioexception) {
                running = false;
                try {
                    socket.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                // The entry is removed before observers are told that the connection has ended.
                ConnectionRegistry.connectionMap.remove(device);
                Enumeration<ByteDataObserver> enumeration = listeners.snapshot();
                while (enumeration.hasMoreElements()) {
                    enumeration.nextElement().onComplete();
                }
            }
        }
    }

}
