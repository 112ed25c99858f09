package com.brivaza.android.sdk.hs.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.observer_hs5.Interface_Observer_HS5WiFi;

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
import standin.hs.Hs5WifiScale;

/** The HS5 on WiFi, against its UDP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiScaleJobTest {

    static final String MAC = "A1B2C3D4E5F6";
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    void await(String event) {
        assertTrue("no " + event + " in " + events, DeviceStandIn.await(() -> events.contains(event), 15000));
    }

    @Test
    public void discoveredRefusedThenSessionWeightsOfflineUsersCloseAndSilence() throws Exception {
        StandInServer.start();
        Object[] records = new Object[18]; // nine weighings: a reply of over 127 bytes
        for (int i = 0; i < 9; i++) {
            Calendar hoursAgo = Calendar.getInstance();
            hoursAgo.add(Calendar.HOUR_OF_DAY, -1 - i);
            records[2 * i] = hoursAgo;
            records[2 * i + 1] = 68.4f + i;
        }
        Hs5WifiScale scale = new Hs5WifiScale(MAC, records);
        WiFiCommManager manager = WiFiCommManager.getInstance();
        manager.init(context);
        manager.msgSubject.attach(new Interface_Observer_CommMsg_HS() {
            public void msgDeviceConnect_Hs(String mac, String type) { events.add("online " + mac + " " + type); }
            public void msgDeviceDisconnect_Hs(String mac, String type) { events.add("gone " + mac + " " + type); }
        });
        await("online " + MAC + " HS5WIFI");

        HS5WiFiControl hs5 = WiFiCommManager.getHs5Device(MAC);
        hs5.hs5Subject.attach(new Interface_Observer_HS5WiFi() {
            public void msgResult(String json) { events.add("result " + json.contains("\"72.5\"")); }
            public void msgConnectStatus(int status) { events.add("connect " + status); }
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgStabWeight(float weight) { events.add("stable " + weight); }
            public void msgRealWeight(float weight) { events.add("live " + weight); }
            public void msgOfflineData(String json) {
                events.add("offline " + (json.split("weightResult").length - 1) + " " + json.contains("\"76.4\""));
            }
        });
        hs5.login("user@example.org", "clientId", "secret");
        await("status " + CloudService.REFUSED);
        assertFalse(events.contains("connect 1"));

        hs5.connect("user@example.org");
        await("connect 1");
        scale.weigh(70.1f, 72.5f, 72.5f);
        await("live 70.1");
        await("stable 72.5");
        await("result true");
        hs5.getOfflineData();
        await("offline 9 true");
        assertEquals(1, events.stream().filter(e -> e.startsWith("offline")).count());
        assertTrue(hs5.setUser(1, 30, 175, 1));
        assertEquals("[30, -81, 1]", scale.state.get("user 1"));
        assertTrue(hs5.deleteUser(1));
        assertNull(scale.state.get("user 1"));
        hs5.CloseConnection();
        assertEquals("yes", scale.state.get("closed"));

        scale.silence();
        for (int tick = 0; tick < 6; tick++) {
            WiFiCommManager.refreshOnlineDevices(manager);
        }
        await("gone " + MAC + " HS5WIFI");
        assertNull(WiFiCommManager.getHs5Device(MAC));
    }
}
