package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.observer_hs3.Interface_Observer_HS3;
import com.brivaza.android.sdk.hs.observer_hs5.Interface_Observer_HS5BT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.DeviceStandIn;
import standin.StandInServer;
import standin.hs.BluetoothScale;
import standin.hs.Hs3Scale;
import standin.hs.Hs4sScale;
import standin.hs.Hs5Scale;

/** The jobs of the scales on classic Bluetooth, each against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {

    final Context context = RuntimeEnvironment.getApplication();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static void await(BooleanSupplier done) {
        assertTrue("timed out", DeviceStandIn.await(done, 15000));
    }

    boolean seen(String prefix) {
        return event(prefix) != null;
    }

    String event(String prefix) {
        synchronized (events) {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
        }
        return null;
    }

    final DeviceManager manager = DeviceManager.getInstance();

    /** The app's start: the SDK with an observer of the scales' links. */
    void start() {
        manager.initDeviceManager(context, "appId");
        manager.initReceiver();
        manager.initHsStateCallback(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { events.add("linked " + type); }
            public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("unlinked " + type); }
        });
    }

    /** One address a model: the maps of linked scales outlive a test. */
    static String mac(String name) {
        return "00:11:22:33:44:" + (name.equals("HS3") ? "03" : name.equals("HS5") ? "05" : "04");
    }

    /** A bonded scale of that name in range, its stand-in on the far end of the socket. */
    static BluetoothDevice inRange(String name, BluetoothScale scale) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac(name));
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        scale.attach(device);
        return device;
    }

    /** Discovery finds the scale: DeviceReceiver links it (HS3 and HS5 names carry the maker's name there). */
    void found(String name, BluetoothScale scale) throws Exception {
        HSCommManager.getInstance().startBlueToothConnect(inRange(name, scale));
    }

    @Test
    public void hs3RefusedThenClockWeighingErrorAndOfflineRecords() throws Exception {
        StandInServer.start();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        Hs3Scale scale = new Hs3Scale().record(hourAgo, 70.2f).record(twoDaysAgo, 71.0f);
        start();
        found("HS3", scale);
        HS3Control hs3 = manager.getHs3Device("001122334403");
        hs3.hs3Subject.attach(new Interface_Observer_HS3() {
            public void msgError(int code) { events.add("error " + code); }
            public void msgResult(String json) { events.add("result " + json); }
            public void msgConnectResult(boolean ok) { events.add("connect " + ok); }
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgoffLineData(String json) { events.add("offline " + json); }
        });

        hs3.connect(context, "user@example.org", "clientId", "secret");
        await(() -> seen("status " + CloudService.REFUSED));
        events.clear();
        hs3.connect(context, "user@example.org", "clientId", "secret"); // checked again after a refusal
        await(() -> seen("status " + CloudService.REFUSED));

        scale.ready();
        await(() -> seen("connect true"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, scale.clock[0]);

        scale.weigh(72.5f);
        await(() -> seen("result"));
        assertTrue(event("result").contains("\"weightResult\":\"72.5\""));
        await(() -> {
            for (Map<String, String> upload : CloudService.uploads()) {
                if ("user@example.org".equals(upload.get("account")) && upload.get("data").contains("\"72.5\"")) {
                    return true;
                }
            }
            return false;
        });

        scale.error(3);
        await(() -> seen("error 3"));

        Calendar dayAgo = Calendar.getInstance();
        dayAgo.add(Calendar.DAY_OF_MONTH, -1);
        context.getSharedPreferences("LastSyncTime", 0).edit().putString("001122334403",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dayAgo.getTime())).commit();
        hs3.getOfflineData();
        await(() -> seen("offline"));
        assertTrue(event("offline").contains("70.2"));
        assertTrue(!event("offline").contains("71.0"));
    }

    @Test
    public void hs5WifiSetupSucceedsOrFailsAsTheScaleAnswers() throws Exception {
        start();
        found("HS5", new Hs5Scale("home", "key12345"));
        HS5Control hs5 = manager.getHs5Device("001122334405");
        hs5.hs5Subject.attach(new Interface_Observer_HS5BT() {
            public void msgSetWiFIResult(boolean joined) { events.add("wifi " + joined); }
        });
        hs5.set("\"home\"", 1, "key12345");
        await(() -> seen("wifi"));
        assertEquals("wifi true", event("wifi"));
        events.clear();
        hs5.set("\"cafe\"", 1, "key12345");
        await(() -> seen("wifi"));
        assertEquals("wifi false", event("wifi"));
    }

    @Test
    public void hs4sAuthenticatedRefusedThenWeightsUserOfflineDisconnectAndReconnect() throws Exception {
        StandInServer.start();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        start();
        for (String action : new String[] { Hs4sControl.MSG_HS4S_CONNECTED, Hs4sControl.MSG_HS4S_USER_DATA,
                Hs4sControl.MSG_HS4S_REALTIME_DATA, Hs4sControl.MSG_HS4S_RESULT_DATA, Hs4sControl.MSG_HS4S_OFFLINE_DATA }) {
            context.registerReceiver(new android.content.BroadcastReceiver() {
                public void onReceive(Context c, Intent intent) {
                    android.os.Bundle extras = intent.getExtras();
                    for (String key : extras.keySet()) {
                        if (!key.equals(Hs4sControl.MSG_HS4S_MAC)) {
                            events.add(intent.getAction().replace(context.getPackageName(), "") + " " + extras.get(key));
                        }
                    }
                    if (extras.size() == 1) {
                        events.add(intent.getAction().replace(context.getPackageName(), ""));
                    }
                }
            }, new android.content.IntentFilter(action));
        }
        Object[] records = new Object[16];
        for (int i = 0; i < records.length; i += 2) {
            records[i] = hourAgo;
            records[i + 1] = 68.4f;
        }
        Hs4sScale scale = new Hs4sScale(records); // eight records: an offline frame over 130 bytes
        BluetoothDevice device = inRange("HS4S", scale);
        DeviceStandIn.discover(device);
        await(() -> seen("msg.hs4s.connected"));
        Hs4sControl hs4s = manager.getHs4sDevice("001122334404");

        hs4s.connect("user@example.org", "clientId", "secret");
        await(() -> seen("msg.hs4s.user.data " + CloudService.REFUSED));

        hs4s.setMeasureParams(2, 0);
        hs4s.setState(1);
        await(() -> scale.userInfo != null);
        assertEquals(2, scale.userInfo[7]);
        scale.weigh(70.1f, 72.5f);
        await(() -> seen("msg.hs4s.realtime.data 70.1"));
        await(() -> seen("msg.hs4s.result.data 72.5"));
        hs4s.setState(2);
        await(() -> seen("msg.hs4s.offline.data"));
        assertTrue(event("msg.hs4s.offline.data").contains("\"68.4\""));

        hs4s.disconnect();
        await(() -> manager.getHs4sDevice("001122334404") == null);
        events.clear();
        device = inRange("HS4S", new Hs4sScale());
        DeviceStandIn.discover(device);
        await(() -> seen("msg.hs4s.connected"));
    }
}
