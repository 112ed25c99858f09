package com.brivaza.android.sdk.bp.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.bluetooth.BpBluetoothJobsTest;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.StandInServer;
import standin.bp.BpMonitorStandIn;

/** Job 4: the BP3M plugged in over USB, opened as DeviceManager.initDeviceManager opens it. */
@RunWith(RobolectricTestRunner.class)
public class UsbBpJobTest {

    final List<String> events = new Vector<String>();

    @Test
    public void usbMonitorConnectsMeasuresAndReadsItsMemory() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        BpMonitorStandIn monitor = new BpMonitorStandIn();
        monitor.model = "BP3M";
        monitor.battery = 64;
        monitor.systolic = 131;
        monitor.diastolic = 84;
        monitor.pulse = 66;
        monitor.offline.add(new byte[] { 25, 3, 14, 9, 30, 40, 80, 72 });
        BPDeviceManager manager = BPDeviceManager.getInstance();
        manager.msgSubject.attach(new Interface_Observer_CommMsg_BP() {
            public void msgDeviceConnect_Bp(String mac, String type) {
                events.add("connect " + mac + " " + type);
            }

            public void msgDeviceDisconnect_Bp(String mac, String type) {
            }
        });
        monitor.attachUsb(context);
        manager.initDeviceManager("app1", context); // as DeviceManager.initDeviceManager does
        manager.initUsbCommHost();
        monitor.serveUsb(BPDeviceManager.uartInterface);
        waitFor("connect 000001 BP3M");
        for (int i = 0; i < 400 && manager.getUsbControlForBP() == null; i++)
            Thread.sleep(10);
        USBControlForBP control = manager.getUsbControlForBP();
        control.controlSubject.attach(new BpBluetoothJobsTest.Recorder(events));
        Thread.sleep(800); // the connection thread's battery and clock commands

        assertTrue(control.getBatteryLevel());
        waitFor("battery 64");
        assertEquals("BP3M", control.accessoryname_str.trim());

        control.start(context, "client", "secret");
        waitFor("user " + CloudService.REFUSED);
        assertTrue(control.startMeasure()); // begun behind the refused licence
        waitFor("result " + Arrays.toString(new int[] { 47, 84, 66, 0 }));
        assertTrue(events.contains("pressure 40"));
        assertTrue(events.contains("measure 150 true"));
        assertEquals(5, control.measureData[7]); // the pulse wave's samples
        assertTrue(BpMonitorStandIn.uploaded(131));

        assertEquals(1, control.getOffLineDataNum());
        JSONObject record = new JSONObject(control.getOffLineData()).getJSONArray("bplinedata").getJSONObject(0);
        assertEquals(120, record.getInt("sys"));
        assertEquals(80, record.getInt("dia"));
        assertEquals(72, record.getInt("pulse"));
        for (int i = 0; i < 15; i++)
            monitor.offline.add(monitor.offline.get(0)); // 16 records: a frame over 130 bytes
        assertEquals(16, new JSONObject(control.getOffLineData()).getJSONArray("bplinedata").length());
    }

    private void waitFor(String event) {
        assertTrue(event + " in " + events, DeviceStandIn.await(() -> events.contains(event), 5000));
    }
}
