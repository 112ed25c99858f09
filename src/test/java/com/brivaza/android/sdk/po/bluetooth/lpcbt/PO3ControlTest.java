package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.FirmwareData;
import com.brivaza.android.sdk.ble.manager.LPCBTService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudService;
import standin.Po3StandIn;
import standin.StandInServer;

/** The PO3's jobs through PO3Control, with the PO3 stand-in on the other end of FF71. */
@RunWith(RobolectricTestRunner.class)
public class PO3ControlTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private PO3Control control;
    private Po3 po3;

    /** The PO3 stand-in wired to PO3Control straight, until DeviceManager's GATT path compiles. */
    private class Po3 extends Po3StandIn {
        Po3() {
            super("00:4D:32:18:10:2A");
        }

        void write(byte[] frame) {
            onWrite(FF71, frame);
        }

        @Override
        protected void toHost(byte[] frame) {
            control.getLcbtCommand().onReceive(frame);
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        po3 = new Po3();
        LPCBTService service = new LPCBTService() {
            public void sendData(BluetoothDevice dev, byte[] data, CommandFrame frame) { po3.write(data); }
            public void connect(BluetoothDevice dev, boolean refresh) { }
            public void disconnect(BluetoothDevice dev) { }
            public void discoverService() { }
            public Context getContext() { return context; }
            public DeviceInfo getiDPS() { return new DeviceInfo(); }
            public void scanLpcbtDevice() { }
            public void stopLpcbtDevice() { }
        };
        control = new PO3Control(new ConnectionListener() {
            public void onIdentify() { }
            public void onConnected(boolean status, BluetoothDevice dev) { events.add("connected " + status); }
        }, service, po3.device);
        control.addObserver(new BrivazaPO3Observer() {
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgBattery(int n) { events.add("battery " + n); }
            public void msgRealtimeData(String data) { events.add("realtime " + data); }
            public void msgHistroyData(String data) { events.add("history " + data); }
            public void msgResultData(String data) { events.add("result " + data); }
        });
    }

    private String next() throws InterruptedException {
        String event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    @Test
    public void connectRefusedThenClockSet() throws Exception {
        control.identification();
        assertEquals("connected true", next());
        control.connect(context, "user@example.com", "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
        assertTrue(!control.identified);

        control.syncTime();
        for (int i = 0; i < 50 && po3.clock == null; i++) {
            Thread.sleep(100);
        }
        Calendar now = Calendar.getInstance();
        assertArrayEquals(new byte[] { (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE) }, Arrays.copyOf(po3.clock, 3));
    }

    @Test
    public void realTimeMeasurementIsShownStoredAndUploaded() throws Exception {
        control.connect(context, "rt@example.com", "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
        control.identified = true;
        po3.reading(97, 70, 5);
        po3.reading(98, 71, 6);
        control.startRealTime();
        assertEquals("realtime {\"Data\":[{\"bloodOxygen\":97,\"pulseRate\":70,\"pulseStrength\":5}]}", next());
        assertEquals("realtime {\"Data\":[{\"bloodOxygen\":98,\"pulseRate\":71,\"pulseStrength\":6}]}", next());
        assertEquals("result {\"Data\":[{\"bloodOxygen\":98,\"pulseRate\":71,\"pulseStrength\":6}]}", next());

        JSONObject row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            for (Map<String, String> upload : CloudService.uploads()) {
                if ("rt@example.com".equals(upload.get("account"))) {
                    row = new JSONObject(new JSONArray(upload.get("data")).getString(0));
                }
            }
            Thread.sleep(100);
        }
        assertEquals("98", row.getString("Result"));
        assertEquals("71", row.getString("PR"));
        assertEquals("004D3218102A", row.getString("MechineDeviceID"));
    }

    @Test
    public void offlineHistoryGivesEachRecordThenNone() throws Exception {
        control.connect(context, "h@example.com", "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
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
        assertNull(events.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void batteryReachesTheObserver() throws Exception {
        control.connect(context, "b@example.com", "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
        control.identified = true;
        control.getBattery();
        assertEquals("battery 90", next());
    }

    @Test
    public void refusedControlSendsNoMeasureCommand() throws Exception {
        control.connect(context, "r@example.com", "appId", "appSecret");
        assertEquals("status " + CloudService.REFUSED, next());
        control.startRealTime();
        control.syncHistoryDatas();
        control.getBattery();
        control.reset();
        for (int i = 0; i < 50 && !po3.commands.contains(0xA1); i++) {
            Thread.sleep(100);
        }
        assertEquals(Arrays.asList(0xA1), po3.commands);
    }
}
