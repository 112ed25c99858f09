/*
 * Wraps outgoing payloads in 0xB0 frames and unwraps incoming 0xA0 frames, with one sequence
 * counter shared by both directions. sendFrame lays out header, length, a zero byte, sequence,
 * payload and checksum, records the frame under its sequence and then advances the counter by two.
 * parseFrame drops the stored frame for the sequence just before the reply's, adopts the reply's
 * sequence, validates length and checksum, and on success advances by one, so the next send
 * continues from the device's numbering.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.concurrent.ConcurrentHashMap;

public final class FrameCodec {
    private byte header = (byte)0xb0; // 包头
    private int sequence = 1;
    private Transport transport; // 蓝牙传输媒介
    /**
     * Keyed by unsigned sequence. It is cleared on every send, so right after a send it holds only
     * that frame.
     */
    private ConcurrentHashMap sentFrames = new ConcurrentHashMap();

    public FrameCodec(Transport transport) {
        this.transport = transport;
    }

    private void advanceSequence() {
        // Wraps 0xFF to 0 so the counter fits in one frame byte.
        sequence = sequence == 0xff ? 0 : sequence + 1;
    }

    // data: 要发送的数据内容
    public final void sendFrame(byte[] data) {
        sentFrames.clear();
        int contentLen = data.length; // 内容部分长度
        int frameLen = 2 + contentLen; // 帧长度
        int checksumTemp = 0;
        // A frame is the payload plus 5 bytes: header, length, zero byte, sequence and checksum.
        // The length byte is the payload length plus 2. For example, the 2-byte payload {A6, F1}
        // makes a 7-byte frame with length byte 4.
        byte[] frame = new byte[2 + contentLen + 2 + 1];
        frame[0] = header;
        frame[1] = (byte)frameLen;
        frame[2] = 0x00;
        frame[3] = (byte)sequence;
        // 拷贝 Data数据 至 Frame数据
        for (int i = 0; i < data.length; ++i) {
            frame[i + 2 + 2] = data[i];
        }
        // 计算校验码
        for (int i = 2; i < frame.length - 1; ++i) {
            // Sums the signed bytes from index 2 up to the byte before the checksum; only the low
            // byte of the sum is stored.
            checksumTemp += frame[i];
        }
        frame[frame.length - 1] = (byte)checksumTemp;
        transport.send(frame); // 发送数据包
        sentFrames.put(sequence & 0x0ff, frame);
        // Advancing twice moves the sequence from 1 to 3, or from 0xFE through 0xFF to 0.
        advanceSequence();
        advanceSequence();
    }

    public final byte[] parseFrame(byte[] frame) {
        // The shortest accepted frame is 7 bytes.
        if (frame == null || frame.length < 7) {
            return null;
        }
        byte start = frame[0]; // 包头
        if (start != (byte)0xa0) {
            return null;
        }
        int frameTotalLen = frame.length; // 帧数据总长度
        if (frameTotalLen == 6) {
            return null;
        }
        byte frameSequence = frame[3];  // 帧头序列号
        // For example, a reply with sequence 4 removes the frame stored under 3, and a reply with
        // sequence 0 removes the one under 0xFF.
        int sentSequence = frameSequence == 0x0
                ? 0x0ff
                : (frameSequence & 0x0ff) - 1;
    /* 回复包已收到 移除相同序列号上一个包 */
        sentFrames.remove(sentSequence);
        // The counter is taken from the reply before the length and checksum checks, so even a
        // frame rejected below moves it.
        sequence = frameSequence;
        int frameLen = frame[1] & 0xff; // 帧数据数据长度
        // The length byte must equal the total minus 3. For example, a 9-byte frame needs length
        // byte 6.
        if (frameLen != frameTotalLen-3) {
            return null;
        }
    /* Frame的checksum */
        int checksumIndex = frameTotalLen-2;
        int checksum = frame[checksumIndex+1] & 0x0ff;
    /* 计算实际checksum 并对比 */
        int actualChecksum = 0;
        // Masking on each step keeps the sum in 0..255 so it can be compared with the unsigned
        // last byte.
        for (int i = 2; i < checksumIndex + 1; ++i) {
            actualChecksum = (actualChecksum + frame[i]) & 0x0ff;
        }
        boolean isEqualChecksum = actualChecksum == checksum;
        if (!isEqualChecksum) {
            return null;
        }
    /* 拷贝 Data数据 at Frame */
        int dataLen = checksumIndex - 6 + 1;
        byte[] data = new byte[dataLen]; // 数据部分
        for (int i = 0; i < data.length; ++i) {
            data[i] = frame[i + 6];
        }
        advanceSequence();
        return data;
    }
}
