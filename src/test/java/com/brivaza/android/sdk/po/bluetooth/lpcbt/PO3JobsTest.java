package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brivaza.android.sdk.ble.manager.FirmwareData;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.Po3StandIn;
import standin.StandInServer;

/** The PO3's jobs as an app runs them: DeviceManager finds and connects the PO3 stand-in, getPoDevice gives its control. */
@RunWith(RobolectricTestRunner.class)
public class PO3JobsTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Po3StandIn po3;
    private PO3Control control;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LPCBTService.mapBluetooth40DeviceConnected.clear(); // the last test's PO3 link
        po3 = new Po3StandIn("00:4D:32:18:10:2A");
        DeviceStandIn.bleService();

        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(app, "appId");
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String name) { events.add("connect " + mac + " " + name); }
            public void msgDeviceDisconnect_Po(String mac, String name) { events.add("disconnect " + mac); }
        });
        manager.initReceiver();
        manager.scanDevice();
        assertTrue(DeviceStandIn.await(() -> !shadowOf(DeviceStandIn.adapter()).getLeScanCallbacks().isEmpty(), 8000));
        po3.advertise(-50, new byte[] { 2, 1, 6 });
        assertTrue(DeviceStandIn.await(() -> !events.isEmpty(), 8000));
        assertEquals("connect 004D3218102A PO3", events.poll());
        control = (PO3Control) manager.getPoDevice("004D3218102A");
        control.addObserver(new BrivazaPO3Observer() {
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgBattery(int n) { events.add("battery " + n); }
            public void msgRealtimeData(String data) { events.add("realtime " + data); }
            public void msgHistroyData(String data) { events.add("history " + data); }
            public void msgResultData(String data) { events.add("result " + data); }
        });
    }

    private String next() {
        assertTrue("no event", DeviceStandIn.await(() -> !events.isEmpty(), 10000));
        return events.poll();
    }

    /** Connects to the cloud, which refuses: the licence stays in force. */
    private void refused(String account) {
        control.connect(app, account, "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
    }

    @Test
    public void connectIsRefusedAndBehindItTheClockIsSet() {
        refused("user@example.com");
        assertFalse(control.identified);
        control.syncTime();
        assertTrue(DeviceStandIn.await(() -> po3.clock != null, 5000));
        Calendar now = Calendar.getInstance();
        assertArrayEquals(new byte[] { (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE) }, Arrays.copyOf(po3.clock, 3));
    }

    @Test
    public void realTimeMeasurementIsShownStoredAndUploaded() throws Exception {
        refused("rt@example.com");
        control.identified = true;
        po3.reading(97, 70, 5);
        po3.reading(98, 71, 6);
        control.startRealTime();
        assertEquals("realtime {\"Data\":[{\"bloodOxygen\":97,\"pulseRate\":70,\"pulseStrength\":5}]}", next());
        assertEquals("realtime {\"Data\":[{\"bloodOxygen\":98,\"pulseRate\":71,\"pulseStrength\":6}]}", next());
        assertEquals("result {\"Data\":[{\"bloodOxygen\":98,\"pulseRate\":71,\"pulseStrength\":6}]}", next());
        Map<String, String>[] upload = new Map[1];
        assertTrue(DeviceStandIn.await(() -> {
            for (Map<String, String> sent : CloudService.uploads()) {
                upload[0] = "rt@example.com".equals(sent.get("account")) ? sent : upload[0];
            }
            return upload[0] != null;
        }, 5000));
        JSONObject row = new JSONObject(new JSONArray(upload[0].get("data")).getString(0));
        assertEquals("98", row.getString("Result"));
        assertEquals("71", row.getString("PR"));
        assertEquals("004D3218102A", row.getString("MechineDeviceID"));
    }

    @Test
    public void offlineHistoryGivesEachRecordThenNone() throws Exception {
        refused("h@example.com");
        control.identified = true;
        po3.record(LocalDateTime.of(2026, 12, 1, 8, 30, 0), new int[] { 97, 70, 5 }, new int[] { 96, 72, 4 },
                new int[] { 95, 75, 3 }, new int[] { 96, 74, 4 });
        po3.record(LocalDateTime.of(2026, 12, 2, 21, 5, 9), new int[] { 99, 60, 7 }, new int[] { 98, 61, 7 },
                new int[] { 98, 62, 7 }, new int[] { 97, 61, 6 }, new int[] { 98, 60, 7 });
        control.syncHistoryDatas();
        JSONObject first = new JSONObject(next().substring(8));
        assertEquals("2026-12-01 08:30:00", first.getString("measureTime"));
        assertEquals(4, first.getJSONArray("Data").length());
        assertEquals(95, first.getJSONArray("Data").getJSONObject(2).getInt("bloodOxygen"));
        JSONObject second = new JSONObject(next().substring(8));
        assertEquals("2026-12-02 21:05:09", second.getString("measureTime"));
        assertEquals(60, second.getJSONArray("Data").getJSONObject(4).getInt("pulseRate"));

        control.syncHistoryDatas();
        assertEquals("history null", next());
        po3.record(LocalDateTime.of(2026, 12, 3, 7, 0, 0), new int[] { 94, 80, 2 }, new int[] { 95, 79, 2 },
                new int[] { 95, 78, 3 }, new int[] { 96, 77, 3 });
        control.syncHistoryDatas();
        assertEquals("2026-12-03 07:00:00", new JSONObject(next().substring(8)).getString("measureTime"));
        assertFalse(DeviceStandIn.await(() -> !events.isEmpty(), 2000));
    }

    @Test
    public void offlineHistoryTakesRecordsOfOneFrame() throws Exception {
        refused("s@example.com");
        control.identified = true;
        po3.record(LocalDateTime.of(2026, 12, 4, 6, 10, 0), new int[] { 97, 66, 5 });
        po3.record(LocalDateTime.of(2026, 12, 4, 6, 20, 0), new int[] { 96, 67, 4 }, new int[] { 96, 68, 4 });
        control.syncHistoryDatas();
        assertEquals("2026-12-04 06:10:00", new JSONObject(next().substring(8)).getString("measureTime"));
        assertEquals("2026-12-04 06:20:00", new JSONObject(next().substring(8)).getString("measureTime"));
    }

    @Test
    public void batteryReachesTheObserver() {
        refused("b@example.com");
        control.identified = true;
        control.getBattery();
        assertEquals("battery 90", next());
    }

    @Test
    public void firmwareUpdateAnswersTheBlocksTheDeviceAsksFor() {
        List<byte[]> blocks = new ArrayList<>();
        for (int b = 0; b < 2; b++) {
            byte[] block = new byte[128];
            for (int i = 0; i < block.length; i++) {
                block[i] = (byte) (i + 7 * b);
            }
            blocks.add(block);
        }
        FirmwareData firmware = new FirmwareData();
        firmware.setItems(Arrays.asList(new byte[] { 0, 16 }, new byte[] { 1, 16 }));
        control.setData(firmware, blocks);
        control.setInformation(Arrays.asList((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        po3.firmwareBlocks = 2;
        int written = po3.written().size();
        control.queryInformation(); // the information comes in three parts, each acked
        assertTrue(DeviceStandIn.await(() -> po3.written().size() == written + 4, 5000));
        control.startUpdate();
        assertTrue(DeviceStandIn.await(() -> po3.blocks.size() == 2, 10000));
        assertArrayEquals(blocks.get(0), po3.blocks.get(0));
        assertArrayEquals(blocks.get(1), po3.blocks.get(1));
        control.stopUpdate();
        assertTrue(DeviceStandIn.await(() -> po3.commands.contains(0xD6), 5000));
        control.upDateReturn();
        assertTrue(DeviceStandIn.await(() -> po3.commands.contains(0xD5), 5000));
    }

    @Test
    public void identityIsRead() {
        assertEquals("1.0.2", control.getIDPS().getFirmwareVersion());
        assertEquals("com.brivaza.PO3", control.getIDPS().getProtocolString());
    }

    @Test
    public void refusedControlSendsNoMeasureCommand() {
        refused("r@example.com");
        control.startRealTime();
        control.syncHistoryDatas();
        control.getBattery();
        control.reset();
        assertTrue(DeviceStandIn.await(() -> po3.commands.contains(0xA1), 5000));
        assertEquals(Arrays.asList(0xFA, 0xFC, 0xA1), po3.commands);
    }
}
