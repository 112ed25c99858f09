package com.brivaza.android.sdk.ble.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The link frame rules that every BLE device's commands rest on: splitting, checksum, acks and resending. */
public class CommandSenderTest {

    /** The BLE service as the sender sees it: it keeps every frame written to the device. */
    static final class Link implements LPCBTService {
        final List<byte[]> sent = Collections.synchronizedList(new ArrayList<>());

        public void sendData(BluetoothDevice device, byte[] data, CommandFrame callback) {
            sent.add(data.clone());
        }

        public void connect(BluetoothDevice device, boolean refresh) {
        }

        public void disconnect(BluetoothDevice device) {
        }

        public void discoverService() {
        }

        public Context getContext() {
            return null;
        }

        public DeviceInfo getiDPS() {
            return null;
        }

        public void scanLpcbtDevice() {
        }

        public void stopLpcbtDevice() {
        }
    }

    private static byte[] deviceFrame(int info, int seq, boolean rightSum, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (payload.length + 2);
        frame[2] = (byte) info;
        frame[3] = (byte) seq;
        int sum = info + seq;
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += payload[i];
        }
        frame[frame.length - 1] = (byte) (rightSum ? sum : sum + 1);
        return frame;
    }

    @Test
    public void longCommandsAreCutIntoWholeFramesOfAtMostTwentyBytes() {
        for (int n = 14; n <= 60; n++) {
            Link link = new Link();
            CommandSender sender = new CommandSender(link, null, null);
            byte[] packet = new byte[n + 2];
            packet[0] = (byte) 0xF0;
            packet[1] = (byte) 0xD3;
            for (int i = 0; i < n; i++) {
                packet[i + 2] = (byte) (i + 1);
            }
            sender.sendMultiPacket(packet);
            sender.stopRetry();
            int parts = 1 + (n - 13 + 13) / 14;
            assertEquals("parts of " + n, parts, link.sent.size());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int k = 0; k < parts; k++) {
                byte[] frame = link.sent.get(k);
                assertTrue(frame.length <= 20);
                assertEquals((byte) 0xB0, frame[0]);
                assertEquals(frame.length - 3, frame[1]);
                assertEquals(((parts - 1) << 4) + parts - 1 - k, frame[2] & 0xff);
                assertEquals(1 + 2 * k, frame[3]);
                int sum = 0;
                for (int i = 2; i < frame.length - 1; i++) {
                    sum += frame[i];
                }
                assertEquals((byte) sum, frame[frame.length - 1]);
                assertEquals((byte) 0xF0, frame[4]);
                int from = k == 0 ? 6 : 5;
                data.write(frame, from, frame.length - 1 - from);
            }
            assertArrayEquals(Arrays.copyOfRange(packet, 2, packet.length), data.toByteArray());
        }
    }

    @Test
    public void onlyAWholeReplyStopsTheResendingAndSetsTheNextSequence() throws Exception {
        Link link = new Link();
        CommandSender sender = new CommandSender(link, null, null);
        sender.sendMultiPacket(new byte[] { (byte) 0xAC, (byte) 0xA5 });
        byte[] command = link.sent.get(0);
        assertEquals(1, command[3]);

        assertNull(sender.parseResponse(deviceFrame(0, 2, false, 0xAC, 0xA5)));
        Thread.sleep(700);
        assertTrue(link.sent.size() >= 2);
        assertArrayEquals(command, link.sent.get(1));

        assertArrayEquals(new byte[] { 0, (byte) 0xA5 }, sender.parseResponse(deviceFrame(0, 2, true, 0xAC, 0xA5)));
        int sent = link.sent.size();
        Thread.sleep(700);
        assertEquals(sent, link.sent.size());
        sender.sendMultiPacket(new byte[] { (byte) 0xAC, (byte) 0xC1 });
        assertEquals(3, link.sent.get(sent)[3]);
        sender.stopRetry();
    }

    @Test
    public void aWindowResendsOnlyThePartsNotAcknowledged() {
        Link link = new Link();
        CommandSender sender = new CommandSender(link, null, null);
        byte[] packet = new byte[36];
        packet[0] = (byte) 0xF0;
        packet[1] = (byte) 0xD3;
        sender.sendWindowed(packet);
        assertEquals(3, link.sent.size());
        // the device acks the first part, the one with two more to come
        sender.parseResponse(deviceFrame(0xA2, 2, true, 0xF0));
        sender.resendWindow();
        assertEquals(5, link.sent.size());
        assertArrayEquals(link.sent.get(1), link.sent.get(3));
        assertArrayEquals(link.sent.get(2), link.sent.get(4));
        // a slow ack comes twice: the parts still unacknowledged are sent again
        sender.parseResponse(deviceFrame(0xA2, 4, true, 0xF0));
        sender.resendWindow();
        assertEquals(7, link.sent.size());
    }
}
