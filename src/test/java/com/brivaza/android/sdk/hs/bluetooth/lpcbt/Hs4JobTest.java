package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.brivaza.android.sdk.ble.manager.ConnectionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.StandInServer;
import standin.hs.Hs4Scale;

/** The HS4 on BLE, its stand-in in the place of the BLE service under the control. */
@RunWith(RobolectricTestRunner.class)
public class Hs4JobTest {

    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    void await(String prefix) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("no " + prefix + " in " + events);
    }

    @Test
    public void identifiedRefusedThenWeightsAndOfflineRecords() throws Exception {
        StandInServer.start();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Hs4Scale scale = new Hs4Scale(70.1f, 72.5f, hourAgo, 68.4f);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:06");
        HS4Control hs4 = new HS4Control(new ConnectionListener() {
            public void onIdentify() { }
            public void onConnected(boolean ok, BluetoothDevice scaleDevice) { events.add("identified " + ok); }
        }, scale, device);
        hs4.addObserver(new BrivazaHS4Observer() {
            public void msgCurrentData_HS4(float weight) { events.add("live " + weight); }
            public void msgOffLineData_HS4(String json) { events.add("offline " + json.contains("\"68.4\"")); }
            public void msgOnLineData_HS4(float weight) { events.add("final " + weight); }
            public void msgUserStatus(int status) { events.add("status " + status); }
        });
        hs4.identification();
        await("identified true");
        hs4.connect(RuntimeEnvironment.getApplication(), "user@example.org", "visitor", "secret", 1);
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
