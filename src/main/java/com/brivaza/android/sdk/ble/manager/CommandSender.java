/*
 * Frames commands for a BluetoothDevice, sends them through LPCBTService and tracks their
 * acknowledgements. Commands of 15 bytes or fewer go as one frame; longer ones are split into
 * parts, each sent as startFlag, length, part byte, sequence byte, payload and checksum.
 * sendSinglePacket and sendMultiPacket keep sent frames in pendingFrames, which RetryTask resends
 * every 500 ms. sendWindowed keeps them in windowFrames for ResendTask, which skips parts whose
 * bits are set in ackMask. parseResponse validates each reply, drops acknowledged frames, adopts
 * the peer's sequence number and returns the reply's part byte and payload.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class CommandSender
{
    static String logTag = "LPCBTCommAnalyse";
    private static byte startFlag = -80;
    int retryCount;
    private Timer resendTimer;
    private TimerTask resendTask;
    private Timer retryTimer;
    private TimerTask retryTask;
    /**
     * Wraps from 255 to 0 in incrementSequence. Each valid reply overwrites it with the reply's
     * sequence byte.
     */
    private int sequenceId = 1;
    private int lastSequenceId = 1;
    private boolean debug = false;
    /**
     * sendAck sets this flag and parseResponse clears it. While it is set, the next send first
     * skips one sequence number.
     */
    private boolean seqPending = false;
    /**
     * parseResponse sets bit n when a reply with length byte 3 carries n in its low nibble.
     * resendWindow reads the mask to decide which parts to resend.
     */
    private int ackMask = 0;
    private int ackMaskBackup = 0;
    private List windowFrames = new ArrayList();
    private int windowSize = 512;
    private int frameSeqId = 0;
    /**
     * Keyed by sequence number. Insertion order keeps resends in send order. The map is
     * synchronized because RetryTask reads it on a Timer thread.
     */
    Map pendingFrames = Collections.synchronizedMap(new LinkedHashMap());
    final int maxRetries = 5;
    private LPCBTService service;
    private BluetoothDevice device;
    private CommandFrame commandBuilder;

    public CommandSender(LPCBTService service, BluetoothDevice device, CommandFrame commandBuilder)
    {
        this.service = service;
        this.device = device;
        this.commandBuilder = commandBuilder;
    }

    // Sends every frame that is still waiting for an acknowledgement again
    static void resendPending(CommandSender sender)
    {
        try
        {
            for (Object key : sender.pendingFrames.keySet())
            {
                if (sender.pendingFrames.get(key) != null)
                    sender.sendRaw((byte[])sender.pendingFrames.get(key));
            }
        }
        catch (Exception exception)
        {
            // Any failure while resending drops all pending frames, so later retries have nothing
            // left to send.
            sender.pendingFrames.clear();
            exception.printStackTrace();
        }
    }

    private static byte[] buildFirstFrame(byte header, byte command, int start, int end, byte source[])
    {
        // Copies end - start + 1 source bytes after the header and command. splitPacket passes
        // start 2 and end 14, giving 13 data bytes.
        byte frame[] = new byte[(end - start) + 3];
        frame[0] = header;
        frame[1] = command;
        for (int i = 2; i < frame.length; i++)
            frame[i] = source[(start + i) - 2];

        return frame;
    }

    private static byte[] buildFrame(byte header, int start, int end, byte source[])
    {
        // Copies end - start + 2 source bytes after the header, so end = start + 12 gives 14 data
        // bytes.
        byte frame[] = new byte[(end - start) + 3];
        frame[0] = header;
        for (int i = 1; i < frame.length; i++)
            frame[i] = source[(start + i) - 1];

        return frame;
    }

    private void incrementSequence()
    {
        int next = 0;
        if (sequenceId != 255)
            next = sequenceId + 1;
        sequenceId = next;
    }

    private void incrementAckSeq()
    {
        int next = 0;
        // Advances frameSeqId the same way incrementSequence advances sequenceId.
        if (frameSeqId != 255)
            next = frameSeqId + 1;
        frameSeqId = next;
    }

    private void sendSinglePacket(byte data[])
    {
        // Drops earlier retries and pending frames so that only this frame is retried.
        stopRetry();
        pendingFrames.clear();
        if (seqPending)
            incrementSequence();
        // The frame is the data plus 5 bytes. For example, 3 data bytes give 8 bytes: length byte
        // 5, part byte 0, and the checksum last.
        byte frame[] = new byte[3 + (data.length + 2)];
        frame[0] = startFlag;
        frame[1] = (byte)(2 + data.length);
        frame[2] = 0;
        frame[3] = (byte)sequenceId;
        for (int i = 0; i < data.length; i++)
            frame[4 + i] = data[i];

        frame[-1 + frame.length] = checksum(frame);
        service.sendData(device, frame, commandBuilder);
        if (debug)
        {
            String s = logTag;
            (new StringBuilder("\u53D1\u9001\u4E86sendSequenceId:")).append(lastSequenceId);
        }
        // parseResponse stops the retry timer once a reply acknowledges this sequence.
        lastSequenceId = 0xff & sequenceId;
        pendingFrames.put(Integer.valueOf(0xff & sequenceId), frame);
        incrementSequence();
        startRetryTimer();
    }

    // Splits a command into a first part of 13 data bytes and further parts of 14 data bytes
    private List splitPacket(byte packet[])
    {
        ArrayList frames = new ArrayList();
        byte header = packet[0];
        int lastIndex = 1;
        byte command = packet[1];
        int length = packet.length;
        int offset = 2;
        int end = length - 2;
        // lastIndex counts the parts after the first. A 40-byte packet gives rest 25 and lastIndex
        // 2, so the parts hold packet[2..14], [15..28] and [29..39]. Each part is led by
        // packet[0], and the first also carries packet[1].
        int rest = end - 13;
        if (rest > 14)
            lastIndex = 1 + (rest - 1) / 14;
        for (int index = 0; index <= lastIndex; index++)
        {
            if (index == 0)
            {
                frames.add(buildFirstFrame(header, command, offset, offset + 12, packet));
                offset += 13;
            }
            else
            {
                int next = offset + 14;
                // A full 14-byte part is made only when bytes remain after it; otherwise the last
                // part takes everything from offset to the end.
                if (next < length)
                {
                    frames.add(buildFrame(header, offset, offset + 12, packet));
                    offset = next;
                }
                else
                {
                    frames.add(buildFrame(header, offset, end, packet));
                }
            }
        }
        return frames;
    }

    private void startRetryTimer()
    {
        // Callers stop any earlier timer through stopRetry first. The first retry comes 500 ms
        // after sending.
        retryTimer = new Timer();
        retryTask = new RetryTask(this);
        retryTimer.schedule(retryTask, 500L, 500L);
    }

    final void stopRetry()
    {
        // Resets the count so the next send gets its full retries; with no timer scheduled, this
        // is all it does.
        retryCount = 0;
        String s = logTag;
        if (retryTask != null)
        {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryTimer != null)
        {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    final void sendRaw(byte data[])
    {
        // Null or empty data is ignored.
        if (data != null && data.length > 0)
            service.sendData(device, data, commandBuilder);
    }

    // Sum of all bytes from index 2 up to the last byte, which holds the result
    private static byte checksum(byte frame[])
    {
        // Bytes are summed as signed values and truncated to 8 bits. For example, 0x00, 0x05, 0x10
        // from index 2 onward give 0x15.
        int sum = 0;
        for (int i = 2; i < -1 + frame.length; i++)
            sum += frame[i];

        return (byte)sum;
    }

    public final void resendWindow()
    {
        // ackMask is used as a running remainder and restored afterwards. Frames are visited first
        // to last with bits from high to low. With 3 frames and ackMask 0b101, frame 0 (bit 4) and
        // frame 2 (bit 1) are subtracted as acknowledged, so only frame 1 is resent.
        ackMaskBackup = ackMask;
        for (int i = 0; i < windowFrames.size(); i++)
        {
            // Frame i's ack sets the bit of the parts still to come after it
            int bit = 1 << (windowFrames.size() - 1 - i);
            if (ackMask < bit)
                sendRaw((byte[])windowFrames.get(i));
            else
                ackMask = ackMask - bit;
        }

        ackMask = ackMaskBackup;
    }

    public final void sendAck(int i, byte value)
    {
        // Makes the next send skip one sequence number first.
        seqPending = true;
        // Same layout as a data frame with one data byte: flag, length 3, part byte i, current
        // sequence, value, then the sum of bytes 2 to 4.
        byte frame[] = new byte[6];
        frame[0] = -80;
        frame[1] = 3;
        frame[2] = (byte)i;
        frame[3] = (byte)sequenceId;
        frame[4] = value;
        frame[5] = (byte)(frame[2] + frame[3] + frame[4]);
        service.sendData(device, frame, commandBuilder);
        incrementSequence();
    }

    public final void sendMultiPacket(byte data[])
    {
        if (data.length <= 15)
        {
            sendSinglePacket(data);
            return;
        }
        // Clears the retries and pending frames of any earlier command, as sendSinglePacket does.
        stopRetry();
        pendingFrames.clear();
        if (seqPending)
            incrementSequence();
        List list = splitPacket(data);
        int last = list.size() - 1;
        // High nibble: index of the last part, low nibble: parts still to come
        int frameInfo = (byte)((byte)(last << 4) + (byte)last);
        for (Object item : list)
        {
            byte payload[] = (byte[])item;
            int length = payload.length + 2;
            byte frame[] = new byte[length + 3];
            frame[0] = startFlag;
            frame[1] = (byte)length;
            frame[2] = (byte)frameInfo;
            frame[3] = (byte)sequenceId;
            for (int i = 0; i < payload.length; i++)
                frame[i + 4] = payload[i];

            frame[-1 + frame.length] = checksum(frame);
            sendRaw(frame);
            if (debug)
            {
                String s = logTag;
                (new StringBuilder("\u53D1\u9001\u4E86sendSequenceId:")).append(lastSequenceId);
            }
            lastSequenceId = 0xff & sequenceId;
            pendingFrames.put(Integer.valueOf(0xff & sequenceId), frame);
            // Subtracting 1 lowers only the remaining-parts nibble, so 3 parts get part bytes
            // 0x22, 0x21 and 0x20.
            frameInfo--;
            frameInfo = (byte)frameInfo;
            // Each part advances the sequence by 2, so the parts use s, s+2 and s+4.
            // lastSequenceId ends on the final part, so only that part's acknowledgement stops the
            // retry timer.
            incrementSequence();
            incrementSequence();
        }
        startRetryTimer();
    }

    public final void sendWindowed(byte data[])
    {
        if (data.length <= 15)
        {
            sendSinglePacket(data);
            return;
        }
        // Cancels any resend timer of the previous windowed command before its frames are
        // discarded.
        if (resendTask != null)
        {
            resendTask.cancel();
            resendTimer.cancel();
        }
        windowFrames.clear();
        // A cleared mask marks every part of the new command as unacknowledged.
        ackMask = 0;
        ackMaskBackup = 0;
        if (seqPending)
            incrementSequence();
        List list = splitPacket(data);
        int last = list.size() - 1;
        // frameSeqId starts at sequenceId and advances with it by 2 per part. Each part therefore
        // gets the same sequence number it would get in sendMultiPacket.
        frameSeqId = sequenceId;
        int frameInfo = (byte)((byte)(last << 4) + (byte)last);
        for (int i = 0; i < list.size(); i++)
        {
            byte payload[] = (byte[])list.get(i);
            int length = payload.length + 2;
            byte frame[] = new byte[length + 3];
            frame[0] = startFlag;
            frame[1] = (byte)length;
            frame[2] = (byte)frameInfo;
            frame[3] = (byte)frameSeqId;
            for (int j = 0; j < payload.length; j++)
                frame[j + 4] = payload[j];

            frame[-1 + frame.length] = checksum(frame);
            sendRaw(frame);
            windowFrames.add(frame);
            frameInfo--;
            frameInfo = (byte)frameInfo;
            incrementSequence();
            incrementSequence();
            incrementAckSeq();
            incrementAckSeq();
        }
        resendTimer = new Timer();
        resendTask = new ResendTask(this);
        // ResendTask runs 500 ms after sending and every 500 ms after that.
        resendTimer.schedule(resendTask, 500L, 500L);
    }

    public final byte[] parseResponse(byte data[])
    {
        seqPending = false;
        // A reply must start with -96 (0xA0), hold 6 to 20 bytes, and have a length byte equal to
        // its size minus 3. seqPending is cleared even when a reply is rejected.
        if (data[0] != -96)
            return null;
        byte length = data[1];
        int size = data.length;
        if (size < 6 || size > 20)
            return null;
        int payloadLength = size - 3;
        if (length != payloadLength)
            return null;
        // Only a whole frame with a right checksum acknowledges or moves the sequence on
        int checksumIndex = size - 2 + 1;
        int expected = 0xff & data[checksumIndex];
        int sum = 0;
        for (int i = 2; i < checksumIndex; i++)
            sum = 0xff & (sum + data[i]);

        if (sum != expected)
            return null;
        byte sequence = data[3];
        int acknowledged;
        // The reply's sequence is one past the acknowledged frame: 7 acknowledges 6, and 0 wraps
        // to acknowledge 255.
        if (sequence == 0)
            acknowledged = 255;
        else
            acknowledged = -1 + (0xff & sequence);
        pendingFrames.remove(Integer.valueOf(acknowledged));
        if (acknowledged == lastSequenceId)
            stopRetry();
        // After the increment below, the next send uses the peer's sequence plus one.
        sequenceId = sequence;
        byte frameInfo = data[2];
        // A reply with length byte 3 sets the ackMask bit given by the part byte's low nibble; for
        // example, 0x21 sets bit 1.
        if (length == 3)
            ackMask = ackMask | (1 << (frameInfo & 0xf));
        payloadLength -= 4;
        // The result is the part byte followed by data[5] up to the byte before the checksum. An
        // 8-byte reply gives the part byte, data[5] and data[6].
        byte result[] = new byte[payloadLength + 2];
        result[0] = frameInfo;
        for (int i = 1; i < result.length; i++)
            result[i] = data[i + 4];

        incrementSequence();
        return result;
    }
}
