package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.StandInServer;
import standin.hs.Hs4Scale;

/** The HS4 on BLE as an app runs it: DeviceManager's scan finds and connects the stand-in, getHs4Device gives its control. */
@RunWith(RobolectricTestRunner.class)
public class Hs4JobTest {

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    void await(String prefix) {
        assertTrue("no " + prefix + " in " + events, DeviceStandIn.await(() -> {
            synchronized (events) {
                return events.stream().anyMatch(event -> event.startsWith(prefix));
            }
        }, 15000));
    }

    @Test
    public void identifiedRefusedThenWeightsAndOfflineRecords() throws Exception {
        StandInServer.start();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Hs4Scale scale = new Hs4Scale("00:11:22:33:44:06", 70.1f, 72.5f, hourAgo, 68.4f);
        Application app = RuntimeEnvironment.getApplication();
        DeviceStandIn.bleService();
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(app, "appId");
        manager.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { events.add("connect " + mac + " " + type); }
            public void msgDeviceDisconnect_Hs(String mac, String type) { }
        });
        manager.initReceiver();
        manager.scanDevice();
        assertTrue(DeviceStandIn.await(() -> !shadowOf(DeviceStandIn.adapter()).getLeScanCallbacks().isEmpty(), 8000));
        scale.advertise(-50, new byte[] { 2, 1, 6 });
        await("connect 001122334406 HS4");
        HS4Control hs4 = (HS4Control) manager.getHs4Device("001122334406");
        hs4.addObserver(new BrivazaHS4Observer() {
            public void msgCurrentData_HS4(float weight) { events.add("live " + weight); }
            public void msgOffLineData_HS4(String json) { events.add("offline " + json.contains("\"68.4\"")); }
            public void msgOnLineData_HS4(float weight) { events.add("final " + weight); }
            public void msgUserStatus(int status) { events.add("status " + status); }
        });
        hs4.connect(app, "user@example.org", "visitor", "secret", 1);
        await("status " + CloudService.REFUSED);
        events.clear();
        hs4.connect(app, "user@example.org", "visitor", "secret", 1); // checked again after a refusal
        await("status " + CloudService.REFUSED);
        hs4.verifying = true; // as a status 33 leaves it for the consent dialog, whose text can't be had
        new AuthDialogThread(hs4, app, "visitor", "secret").run();
        await("status 8");
        events.clear();
        hs4.connect(app, "user@example.org", "visitor", "secret", 1);
        await("status " + CloudService.REFUSED);
        hs4.startMeasure();
        assertFalse(scale.commands.contains(0x39));

        hs4.identified = true; // what a granted authorization sets
        hs4.startMeasure();
        await("live 70.1");
        await("final 72.5");
        hs4.getOfflineData();
        await("offline");
        assertTrue(events.contains("offline true"));
    }
}
