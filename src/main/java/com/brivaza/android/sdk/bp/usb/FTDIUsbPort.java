package com.brivaza.android.sdk.bp.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3_Raw;

import java.nio.ByteBuffer;

/**
 * The serial port of the USB blood pressure monitor: an FTDI UART, driven over android.hardware.usb
 * with FTDI's vendor requests. A reader thread strips the two modem status bytes of each bulk-in
 * packet, cuts the stream into frames (A0, length, length + 1 bytes more) and hands each frame to
 * dataSubject, leaving it in readBuffer/readCount for the protocol that waits for a reply.
 */
public class FTDIUsbPort {

    private static final int FTDI_REQUEST = 0x40;
    private static final int SIO_RESET = 0;
    private static final int SIO_SET_FLOW_CTRL = 2;
    private static final int SIO_SET_BAUD_RATE = 3;
    private static final int SIO_SET_DATA = 4;
    private static final int[] FRACTION_CODE = { 0, 3, 2, 4, 1, 5, 6, 7 };

    private final UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public Subject_BP3_Raw dataSubject = new Subject_BP3_Raw();
    /** Set by the connection thread once the handshake has passed; frames are cut the same way. */
    public boolean lengthIncludesChecksum = false;
    /** Set while a command waits for its reply: the reply is then not handed to dataSubject. */
    public volatile boolean replyPending = false;
    public byte[] readBuffer = new byte[258];
    public int readCount = 0;

    private final byte[] frame = new byte[258];
    private int frameLength = 0;

    public FTDIUsbPort(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** Counts the attached blood pressure monitors; the first one is the one opened. */
    public int scanDevices() {
        int count = 0;
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (BPDeviceManager.getInstance().isBpUsbDevice(candidate)) {
                if (device == null)
                    device = candidate;
                count++;
            }
        }
        return count;
    }

    public void openDevice() {
        UsbInterface usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                endpointIn = endpoint;
            else
                endpointOut = endpoint;
        }
        if (connection != null)
            connection.close();
        connection = usbManager.openDevice(device);
        connection.claimInterface(usbInterface, true);
        connection.controlTransfer(FTDI_REQUEST, SIO_RESET, 0, 0, null, 0, 500);
        new Thread("FTDIUsbPort") {
            @Override
            public void run() {
                readLoop();
            }
        }.start();
    }

    /** Baud rate, data bits (7 or 8), stop bits (1 or 2), parity (0 none, 1 odd, 2 even...), flow control (0 none). */
    public void configure(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        int divisor8 = (3000000 * 8 + baudRate / 2) / baudRate;
        int fraction = FRACTION_CODE[divisor8 & 7];
        connection.controlTransfer(FTDI_REQUEST, SIO_SET_BAUD_RATE, (divisor8 >> 3) | ((fraction & 3) << 14),
                fraction >> 2, null, 0, 500);
        connection.controlTransfer(FTDI_REQUEST, SIO_SET_DATA,
                dataBits | (parity << 8) | ((stopBits == 2 ? 2 : 0) << 11), 0, null, 0, 500);
        connection.controlTransfer(FTDI_REQUEST, SIO_SET_FLOW_CTRL, 0, flowControl << 8, null, 0, 500);
    }

    public void write(byte[] data) {
        connection.bulkTransfer(endpointOut, data, data.length, 500);
    }

    private void readLoop() {
        UsbDeviceConnection conn = connection;
        UsbRequest request = new UsbRequest();
        request.initialize(conn, endpointIn);
        ByteBuffer packet = ByteBuffer.allocate(endpointIn.getMaxPacketSize());
        while (true) {
            packet.clear();
            if (!request.queue(packet) || conn.requestWait() != request) {
                request.close();
                conn.close();
                if (conn == connection)
                    dataSubject.notifyErr(null);
                return;
            }
            for (int i = 2; i < packet.position(); i++)
                take(packet.get(i));
        }
    }

    private void take(byte b) {
        if (frameLength == 0 && b != (byte) 0xA0)
            return;
        frame[frameLength++] = b;
        if (frameLength > 2 && frameLength == (frame[1] & 0xFF) + 3) {
            byte[] data = new byte[frameLength];
            System.arraycopy(frame, 0, data, 0, frameLength);
            frameLength = 0;
            System.arraycopy(data, 0, readBuffer, 0, data.length);
            readCount = data.length;
            if (!replyPending)
                dataSubject.notifyByte(data);
        } else if (frameLength == frame.length) {
            frameLength = 0;
        }
    }
}
