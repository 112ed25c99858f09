package com.brivaza.android.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brivaza.android.sdk.ble.manager.LPCBT422Service;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.BrivazaPO3Observer;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.Po3StandIn;
import standin.StandInServer;

/** DeviceManager as an app calls it, with the PO3 stand-in on Robolectric's Bluetooth and GATT shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceManager manager = DeviceManager.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startUp() {
        // One process keeps one adapter; Robolectric makes a new one for each test, after the singleton took its own.
        manager.bluetoothAdapter = DeviceStandIn.adapter();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The framework's part: the bound service is created and its binder handed over.
        LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
                new ComponentName(app, LPCBT43Service.class), service.onBind(null));
        manager.initDeviceManager(app, "appId");
        // The singleton outlives a test; Robolectric gives each test a new default adapter.
        manager.bluetoothAdapter = DeviceStandIn.adapter();
        manager.initPoStateCallaback(new Interface_Observer_CommMsg_PO() {
            public void msgDeviceConnect_Po(String mac, String name) {
                events.add("connect " + mac + " " + name);
            }

            public void msgDeviceDisconnect_Po(String mac, String name) {
                events.add("disconnect " + mac + " " + name);
            }
        });
        manager.initReceiver();
        assertTrue(DeviceStandIn.await(() -> manager.lpcbtService == service, 3000));
    }

    @After
    public void tearDown() {
        if (!DeviceManager.destroy) {
            manager.unReceiver();
        }
        manager.closeUdp();
    }

    @Test
    public void startUpRegistersAndBindsAndUnReceiverUndoesIt() {
        assertTrue(manager.lpcbtService instanceof LPCBT43Service);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DeviceManager.MSG_BLE_IDLE)).size());
        manager.unReceiver();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DeviceManager.MSG_BLE_IDLE)).isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void scanFindsConnectsAndLosesThePulseOximeter() throws Exception {
        Po3StandIn po3 = new Po3StandIn("8C:DE:52:00:00:01");
        List<String> connected = new CopyOnWriteArrayList<>();
        app.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, Intent intent) {
                connected.add(intent.getStringExtra("mac"));
            }
        }, new android.content.IntentFilter(DeviceManager.MSG_CONNECTED_DEVICE));

        manager.scanDevice();
        assertTrue(DeviceStandIn.adapter().isDiscovering());
        // After the classic discovery (4 s), the BLE scan runs and finds the stand-in.
        assertTrue(DeviceStandIn.await(() -> !shadowOf(DeviceStandIn.adapter()).getLeScanCallbacks().isEmpty(), 6000));
        po3.advertise(-60, new byte[] { 2, 1, 6 });
        assertTrue(DeviceStandIn.await(() -> manager.getPoDevice("8CDE52000001") != null, 8000));

        assertTrue(manager.getPoDevice("8CDE52000001") instanceof PO3Control);
        assertTrue(po3.commands.contains(0xFC));
        assertEquals("com.brivaza.PO3", manager.lpcbtService.getiDPS().getProtocolString());
        assertTrue(DeviceStandIn.await(() -> connected.contains("8CDE52000001"), 2000));
        assertEquals("connect 8CDE52000001 PO3", events.get(0));

        po3.disconnect();
        assertTrue(DeviceStandIn.await(() -> events.size() == 2, 2000));
        assertEquals("disconnect 8CDE52000001 PO3", events.get(1));
        assertNull(manager.getPoDevice("8CDE52000001"));
    }

    @Test
    public void theSamsungBackEndConnectsTheSameWay() {
        LPCBT422Service samsung = Robolectric.buildService(LPCBT422Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT422Service.class),
                new ComponentName(app, LPCBT422Service.class), samsung.onBind(null));
        manager.bindLpcbt422Service();
        assertTrue(DeviceStandIn.await(() -> manager.lpcbtService == samsung, 3000));
        Po3StandIn po3 = new Po3StandIn("8C:DE:52:00:00:03");
        manager.lpcbtService.scanLpcbtDevice();
        po3.advertise(-60, new byte[] { 2, 1, 6 });
        assertTrue(DeviceStandIn.await(() -> manager.getPoDevice("8CDE52000003") instanceof PO3Control, 8000));
        assertTrue(po3.commands.contains(0xFC));
    }

    @Test
    public void theCloudRefusesTheAuthorizationAndTheObserverHearsIt() throws Exception {
        StandInServer.start();
        Po3StandIn po3 = new Po3StandIn("8C:DE:52:00:00:02");
        PO3Control control = new PO3Control(null, manager.lpcbtService, po3.device);
        List<Integer> status = new CopyOnWriteArrayList<>();
        control.addObserver(new BrivazaPO3Observer() {
            public void msgUserStatus(int s) {
                status.add(s);
            }

            public void msgBattery(int battery) {
            }

            public void msgRealtimeData(String data) {
            }

            public void msgHistroyData(String data) {
            }

            public void msgResultData(String data) {
            }
        });
        control.connect(app, "user@example.com", "appId", "appSecret");
        assertTrue(DeviceStandIn.await(() -> !status.isEmpty(), 15000));
        assertEquals(CloudService.REFUSED, (int) status.get(0));
    }
}
