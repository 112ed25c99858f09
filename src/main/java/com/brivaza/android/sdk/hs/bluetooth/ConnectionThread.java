/*
 * Runs one Bluetooth socket on its own thread. run blocks reading into a 256-byte buffer and feeds
 * each chunk to a FrameParser, which calls back onPacket with whole frames. onPacket takes two id
 * bytes and passes the frame to the dispatcher that holds the listeners given through setListener.
 * send writes straight to the socket, and when a read throws, run ends after broadcasting a
 * disconnect carrying the colon-free MAC.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ConnectionThread extends Thread implements Transport,
        PacketReceiver {
    private int readCount;
    private BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    private InputStream input = null; // 输入流
    private OutputStream output = null; // 输出流
    private byte[] readBuffer;
    private Context context;
    private PacketDispatcher protocolHandler;
    private FrameParser frameParser;

    public ConnectionThread(Context context, BluetoothDevice device,
                            BluetoothSocket socket) throws IOException {
        this.context = context;
        this.device = device;
        this.socket = socket;
        // Both streams are taken once here, and a failure throws IOException to the code creating
        // the thread.
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
        protocolHandler = new ListenerDispatcher();
        this.readBuffer = new byte[256]; // 缓存
        frameParser = new FrameParser();
        // The parser reports each complete frame back to this object's onPacket.
        frameParser.setListener(this);
    }

    @Override
    public final void disconnect() {
        try {
            // Closes in order input, output, socket; if one close throws, the later ones are
            // skipped.
            input.close();
            output.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setListener(PacketListener listener) {
        protocolHandler.addListener(listener);
    }

    @Override
    public final void send(byte[] bytes) {
        try {
            output.write(bytes);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write tears down the whole connection rather than retrying.
            disconnect();
        }
    }

    @Override
    public final void onPacket(byte[] packet) {
        // At least six bytes are needed because index 5 is read below.
        if (packet == null || packet.length < 6) {
            return;
        }
        // Byte 5 and byte 2 are read unsigned and passed as the two dispatch keys along with the
        // full frame.
        int SERVICE_ID = packet[0+5]&0x0ff;
        int CHAR_ID = packet[0+2]&0x0ff;
        this.protocolHandler.dispatchPacket(SERVICE_ID, CHAR_ID, packet);
    }

    @Override
    public final void run() {
        try {
            while (true) {
                // The buffer is reused on each read; this is workable because feed copies the
                // bytes into its queue before the next read. Only positive counts are fed.
                readCount = input.read(readBuffer); // 读取原始数据
                if (readCount > 0){
                    frameParser.feed(readBuffer, readCount);

                }
            }
        } catch (IOException e) {
            // 连接异常
            Intent intent= new Intent(Hs4sControl.MSG_HS4S_DISCONNECT);
            // The MAC is sent without colons, matching the address form used elsewhere for this
            // device.
            intent.putExtra(Hs4sControl.MSG_HS4S_MAC,device.getAddress().replace(":",""));
            context.sendBroadcast(intent);

        }
    }

}
