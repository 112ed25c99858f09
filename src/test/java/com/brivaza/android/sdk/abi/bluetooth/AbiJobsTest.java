package com.brivaza.android.sdk.abi.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivaza.android.sdk.abi.observer.bluetooth.Interface_Observer_BluetoothAbi;
import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;
import com.brivaza.android.sdk.device.DeviceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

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
 * The ABI's jobs with two cuffs, from DeviceManager as an app calls it (initABIStateCallback,
 * getABIDevice): the scan finds two bonded BP5 cuffs, which the ABI links (and the BP manager leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class AbiJobsTest {

    final List<String> events = new Vector<String>();
    final Context context = RuntimeEnvironment.getApplication();
    BpMonitorStandIn left = new BpMonitorStandIn(), right = new BpMonitorStandIn();
    ABIControl abi;
    DeviceManager deviceManager = DeviceManager.getInstance();

    @Before
    public void connectBothCuffs() throws Exception {
        StandInServer.start();
        ConnectionRegistry.connectionMap.clear();
        deviceManager.initDeviceManager(context, "app1");
        deviceManager.initABIStateCallback(new Interface_Observer_CommMsg_ABI() {
            public void msgDeviceConnect_ABI(String address, String name, int result) {
                events.add("connect " + address + " " + name + " " + result);
            }

            public void msgDeviceDisconnect_ABI(String address, String name, int result) {
                events.add("disconnect " + address + " " + name + " " + result);
            }
        });
        deviceManager.initReceiver();
        left.abiMode = 0;
        right.abiMode = 1;
        right.systolic = 140;
        right.diastolic = 90;
        DeviceStandIn.discover(left.bluetooth("00:11:22:33:44:01", "BP5 arm"));
        waitFor("connect 001122334401 BP5 arm 0");
        DeviceStandIn.discover(right.bluetooth("00:11:22:33:44:02", "BP5 ankle"));
        waitFor("connect 001122334402 BP5 ankle 1");
        abi = deviceManager.getABIDevice();
        abi.attach(new Recorder());
    }

    @Test
    public void bothCuffsLinkOnceAndTheRefusedLicenceReachesTheObserver() throws Exception {
        assertEquals(1, left.commands.stream().filter(c -> (c[1] & 0xFF) == 0xFA).count());
        assertNull(deviceManager.getBpDevice("001122334401"));
        abi.startMeasure(context, "client", "secret");
        waitFor("user " + CloudService.REFUSED);
        assertEquals(0, left.commands.stream().filter(c -> c[1] == 0x31).count());
    }

    @Test
    public void bothArmsMeasureAndAreStoredUploadedAndQueried() throws Exception {
        abi.getDevice(0).handler.sendEmptyMessage(4); // begun behind the licence
        abi.getDevice(1).handler.sendEmptyMessage(4);
        waitFor("result 0 " + Arrays.toString(new int[] { 40, 80, 70, 0 }));
        waitFor("result 1 " + Arrays.toString(new int[] { 50, 90, 70, 0 }));
        assertTrue(events.contains("pressure 1 150"));
        assertTrue(events.contains("measure 0 40 [10, 30, 60, 90, 60, 30, 10, 5] true"));
        assertTrue(BpMonitorStandIn.uploaded(120) && BpMonitorStandIn.uploaded(140));

        abi.queryStatus();
        abi.queryWarning();
        abi.queryResult();
        for (BpMonitorStandIn cuff : Arrays.asList(left, right)) {
            for (int i = 0; i < 200 && cuff.commands.size() < 7; i++)
                Thread.sleep(10);
            for (int code : new int[] { 0x3F, 0x37, 0x50 })
                assertTrue(cuff.commands.stream().anyMatch(c -> c[1] == code));
        }
    }

    @Test
    public void eachArmReportsItsBatteryAndADroppedCuffIsAnnounced() throws Exception {
        left.battery = 55;
        right.battery = 77;
        abi.getBattery();
        assertTrue(events.contains("battery 0 55"));
        assertTrue(events.contains("battery 1 77"));
        assertEquals("00:11:22:33:44:02", abi.getDevice(1).protocolHelper.socketThread.device.getAddress());
        right.drop();
        waitFor("disconnect 001122334402 BP5 ankle 1");
        assertNull(abi.getDevice(1));
    }

    private void waitFor(String event) {
        assertTrue(event + " in " + events, DeviceStandIn.await(() -> events.contains(event), 5000));
    }

    class Recorder implements Interface_Observer_BluetoothAbi {
        public void msgError(int mode, int code) { events.add("error " + mode + " " + code); }
        public void msgBattery(int mode, int value) { events.add("battery " + mode + " " + value); }
        public void msgAngle(int mode, int value) { }
        public void msgZeroIng() { }
        public void msgZeroOver() { }
        public void msgInden() { }
        public void msgPowerOff(int mode) { events.add("off " + mode); }
        public void msgMeasure(int mode, int pressure, int[] wave, boolean beat) {
            events.add("measure " + mode + " " + pressure + " " + Arrays.toString(wave) + " " + beat);
        }
        public void msgResult(int mode, int[] result) { events.add("result " + mode + " " + Arrays.toString(result)); }
        public void msgPressure(int mode, int value) { events.add("pressure " + mode + " " + value); }
        public void msgUserStatus(int status) { events.add("user " + status); }
    }
}
