package com.brivaza.android.sdk.bp.usb;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.control.BtSocketThread;
import com.brivaza.android.sdk.bp.control.DeviceProtocol;

/**
 * DeviceProtocol's frames over the FTDI port: commands B0 LL 00 SS A1 CMD... CS, replies
 * A0 LL ST SS payload CS, acks B0 03 A0 SS+1 A1 CS. A reply is the payload of the first frame
 * read after a command (an ack sets done2); while a command waits, the port keeps its frames
 * from dataSubject. The others are taken by pollOnce.
 */
public class USBBpProtocol extends DeviceProtocol {

    private static int sequence = 1;
    public byte[] payload;
    public boolean done2;
    public byte status2 = 0;
    public String label;
    private FTDIUsbPort port;

    public USBBpProtocol(BtSocketThread thread) {
        super(thread);
        sequence = 1;
    }

    @Override
    public void setUsbListener(FTDIUsbPort listener) {
        super.setUsbListener(listener);
        this.port = listener;
    }

    @Override
    public void sendCommand(byte[] data) {
        if (data.length == 0)
            return;
        byte[] buf = new byte[5 + data.length];
        buf[0] = (byte) 0xB0;
        buf[1] = (byte) (2 + data.length);
        buf[3] = (byte) sequence;
        int sum = buf[3];
        for (int i = 0; i < data.length; i++) {
            buf[4 + i] = data[i];
            sum += data[i];
        }
        buf[4 + data.length] = (byte) sum;
        port.replyPending = true;
        payload = null;
        try {
            for (int attempt = 0; attempt < 3; attempt++) {
                port.readCount = 0;
                port.write(buf);
                for (int timeout = 500; timeout > 0 && port.readCount == 0; timeout--)
                    SystemClock.sleep(1);
                if (port.readCount != 0) {
                    take();
                    break;
                }
            }
        } finally {
            port.replyPending = false;
        }
        sequence += 2;
    }

    @Override
    public void sendAck(int lastFrameSeq) {
        byte[] ack = { (byte) 0xB0, 3, (byte) 0xA0, (byte) (lastFrameSeq + 1), (byte) 0xA1, 0 };
        ack[5] = (byte) (ack[2] + ack[3] + ack[4]);
        port.write(ack);
        sequence += 2;
    }

    @Override
    public void waitForResponse() {
        while (port.readCount == 0) {
            if (++idleCount == 50) {
                timedOut = true;
                idleCount = 0;
                return;
            }
            SystemClock.sleep(50);
        }
        idleCount = 0;
        take();
    }

    /** Takes the frame that the port has just handed on (never a command's reply). */
    @Override
    public void pollOnce() {
        payload = null;
        if (port.readCount != 0)
            take();
    }

    private void take() {
        int length = port.readCount;
        byte[] frame = port.readBuffer;
        port.readCount = 0;
        if (isAckFrame(frame)) {
            done2 = true;
            return;
        }
        payload = null;
        if (length < 5 || frame[0] != (byte) 0xA0 || (frame[1] & 0xFF) + 3 != length)
            return;
        byte[] data = new byte[length - 5];
        byte check = (byte) (frame[2] + frame[3]);
        for (int i = 0; i < data.length; i++) {
            data[i] = frame[4 + i];
            check += data[i];
        }
        if (check == frame[length - 1]) {
            payload = data;
            status2 = frame[3];
        }
    }
}
