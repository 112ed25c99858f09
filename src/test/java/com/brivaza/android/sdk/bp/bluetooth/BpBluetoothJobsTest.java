package com.brivaza.android.sdk.bp.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivaza.android.sdk.abi.bluetooth.ConnectionRegistry;
import com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.device.DeviceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.StandInServer;
import standin.bp.BpMonitorStandIn;

/**
 * The Bluetooth monitor's jobs, from DeviceManager as an app calls it with the BP callback alone: a bonded BP5
 * is found and linked as a BP monitor (not as an ABI cuff).
 */
@RunWith(RobolectricTestRunner.class)
public class BpBluetoothJobsTest {

    final List<String> events = new Vector<String>();
    final Context context = RuntimeEnvironment.getApplication();
    final BpMonitorStandIn monitor = new BpMonitorStandIn();
    BPControl control;

    @Before
    public void findAndConnect() throws Exception {
        StandInServer.start();
        BPCommManager.mapBPDeviceConnected.clear();
        ConnectionRegistry.connectionMap.clear();
        monitor.functionFlags = 0x0A;
        monitor.offline.add(new byte[] { 25, 3, 14, 9, 30, 40, 80, 72 });
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(context, "app1");
        manager.initReceiver();
        manager.initBpStateCallback(new Interface_Observer_CommMsg_BP() {
            public void msgDeviceConnect_Bp(String mac, String type) {
                events.add("connect " + mac + " " + type);
            }

            public void msgDeviceDisconnect_Bp(String mac, String type) {
            }
        });
        context.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                events.add("linked " + intent.getStringExtra("mac"));
            }
        }, new IntentFilter(DeviceManager.MSG_CONNECTED_DEVICE));
        DeviceStandIn.discover(monitor.bluetooth("00:11:22:33:44:05", "BP5 monitor"));
        waitFor("connect 001122334405 BP5");
        control = manager.getBpDevice("001122334405");
        control.controlSubject.attach(new Recorder(events));
    }

    @Test
    public void linksOnceAsABpMonitorAndTheRefusedLicenceReachesTheObserver() throws Exception {
        waitFor("linked 001122334405");
        assertEquals(2, events.stream().filter(e -> e.startsWith("connect") || e.startsWith("linked")).count());
        assertEquals(1, monitor.commands.stream().filter(c -> (c[1] & 0xFF) == 0xFA).count());
        assertNull(DeviceManager.getInstance().getABIDevice().getDevice(0));
        BpMonitorStandIn bp7 = new BpMonitorStandIn();
        bp7.model = "BP7";
        DeviceStandIn.discover(bp7.bluetooth("00:11:22:33:44:07", "BP7 monitor"));
        waitFor("connect 001122334407 BP7");

        control.startOpenApi(context, "client", "secret");
        waitFor("user " + CloudService.REFUSED);
        assertTrue(monitor.commands.stream().noneMatch(c -> c[1] == 0x31));
    }

    @Test
    public void measuresStoresUploadsReportsAnErrorAndStops() throws Exception {
        control.handler.sendEmptyMessage(4); // begun behind the licence
        waitFor("result " + Arrays.toString(new int[] { 40, 80, 70, 0 }));
        assertTrue(events.contains("zeroing"));
        assertTrue(events.contains("pressure 40"));
        assertTrue(events.contains("measure 150 true"));
        assertTrue(BpMonitorStandIn.uploaded(120));

        monitor.error = 3;
        control.handler.sendEmptyMessage(4);
        waitFor("error 3");
        monitor.pressures = new int[] { 20, 30, 40, 50, 60, 70, 80, 90, 100 };
        control.handler.sendEmptyMessage(4);
        waitFor("pressure 20");
        assertTrue(control.InterruptMeasure());
        assertTrue(monitor.commands.stream().anyMatch(c -> c[1] == 0x37));
    }

    @Test
    public void batteryMemorySettingsClockAndIdentity() throws Exception {
        assertTrue(control.getBatteryLevel());
        waitFor("battery 80");
        assertEquals(1, control.getOffLineDataNum());
        JSONObject record = new JSONObject(control.getOffLineData()).getJSONArray("bplinedata").getJSONObject(0);
        assertEquals(120, record.getInt("sys"));
        for (int i = 0; i < 15; i++)
            monitor.offline.add(monitor.offline.get(0)); // 16 records: a frame over 130 bytes
        assertEquals(16, new JSONObject(control.getOffLineData()).getJSONArray("bplinedata").length());
        assertTrue(control.OfflineMeasureSetting(true));
        control.BluetoothAutoReconnectSetting(true);
        assertArrayEquals(new byte[] { (byte) 0xA1, 0x25, 0x55, 0, 0 }, monitor.commands.get(monitor.commands.size() - 1));
        assertTrue(control.FunctionInfo(1));
        assertTrue(control.offLinedata && control.backtoConnect && !control.isoffLinedata);
        assertEquals(6, monitor.clock.length);
        assertTrue(control.getIDPSInfo().contains("BP5"));
    }

    private void waitFor(String event) {
        assertTrue(event + " in " + events, DeviceStandIn.await(() -> events.contains(event), 5000));
    }

    /** The monitor's observer calls, as strings (the USB test uses it too). */
    public static class Recorder implements Interface_Observer_BP3 {
        final List<String> events;

        public Recorder(List<String> events) {
            this.events = events;
        }

        public void msgError(int code) { events.add("error " + code); }
        public void msgInden() { }
        public void msgPressure(int pressure) { events.add("pressure " + pressure); }
        public void msgAngle(int angle) { }
        public void msgMeasure(int pressure, int[] wave, boolean beat) { events.add("measure " + pressure + " " + beat); }
        public void msgResult(int[] data) { events.add("result " + Arrays.toString(data)); }
        public void msgUserStatus(int value) { events.add("user " + value); }
        public void msgBattery(int value) { events.add("battery " + value); }
        public void msgPowerOff() { }
        public void msgZeroIng() { events.add("zeroing"); }
        public void msgZeroOver() { }
        public void msgStart() { }
        public void msgRestart() { }
    }
}
