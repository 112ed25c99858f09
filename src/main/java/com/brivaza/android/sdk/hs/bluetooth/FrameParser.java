/*
 * Rebuilds frames from arbitrary read chunks. feed queues the bytes and calls tryParseFrames until
 * a pass leaves the queue size unchanged. A pass drops bytes until it finds the 0xA0 header, reads
 * the next byte as the length, waits until the whole frame is queued, then copies it with the
 * header restored and passes it to the receiver set through setListener, which must be set before
 * the first feed.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.LinkedList;
import java.util.Queue;

public final class FrameParser {
    // 解析器监听器  ConnectionThread
    private PacketReceiver listener;

    // 数据缓存
    private Queue queue = new LinkedList();

    // 是否为数据包的起始
    private boolean synced = false;

    // 接收到的数据包数据
    private byte[] frameBuffer;

    // 包头序列号用于比对序列号
    private int sequence;

    // 试图解析帧
    private void tryParseFrames() {
        // Not enough to parse
        final boolean NOT_ENOUGH_TO_PARSE = this.queue.size() < 6;
        // The minimum is checked even after the header is consumed, so a synced parser still waits
        // for six more bytes.
        if (NOT_ENOUGH_TO_PARSE) {
            return;
        }

        int unsignedHeader = ((Byte) this.queue.peek()).byteValue() & 0x0ff;
        // The header byte is removed once found, so while synced the queue head is the length
        // byte.
        if (!this.synced && unsignedHeader == 0xa0) {
            this.synced = true;
            this.queue.poll();
        }
        if (!this.synced) {
            // Drops one non-header byte per pass; the size change makes feed run another pass.
            this.queue.poll();
            return;
        }


        int dataLength = ((Byte) this.queue.peek()).byteValue() & 0x0ff;
        // The frame length is the length byte plus 3, and the header is already consumed, so one
        // byte fewer must be queued. For example, length byte 6 means a 9-byte frame needs 8
        // queued bytes.
        int frameLength = 2 + dataLength + 1;
        boolean enough2 = this.queue.size() >= (2 + dataLength + 1 - 1);
        if (!enough2) {
            return;
        }

        /* Frame data */
        byte[] frame = new byte[frameLength];
        frame[0] = (byte)0xa0;
        int frameIndex = 1;
        while (frameIndex < frameLength) {
            Byte b = (Byte) this.queue.poll();
            if (b != null) {
                frame[frameIndex] = b.byteValue();
            }
            ++frameIndex;
        } // end while
        int frameDataLength = frame.length;
        // Since frameLength is at least 3, this returns only for a zero length byte; synced then
        // stays true.
        if(frameDataLength <= 0x03){
            return;
        }
        // Only records the sequence at index 3.
        int sequence0 = frame[0x03] & 0x0ff;
        boolean equal = this.sequence == sequence0;
        if (!equal) {
            this.sequence = sequence0;
        }

        // A new array is handed out for each frame, so the receiver may keep it.
        this.frameBuffer = new byte[frame.length];
        for (int i = 0; i < frame.length; ++i) {
            this.frameBuffer[i] = frame[i];
        }

        // Clears sync so the search for the next 0xA0 starts over.
        this.synced = false;
        this.listener.onPacket(this.frameBuffer);
    }

    public final void setListener(PacketReceiver listener) {
        this.listener = listener;
    }

    // connectionThread
    public final void feed(byte[] data, int length) {
        int dataIndex = 0;
        while (dataIndex < length) {
            // Each byte is autoboxed into the queue one at a time.
            this.queue.offer(data[dataIndex]);
            ++dataIndex;
        } // end while
        // Frames are handled until a pass consumes no queued bytes.
        int before;
        // One call may complete several frames, so passes repeat until nothing more is consumed.
        do {
            before = this.queue.size();
            this.tryParseFrames();
        } while (this.queue.size() != before);
    }
}
