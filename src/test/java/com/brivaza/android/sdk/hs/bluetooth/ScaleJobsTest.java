package com.brivaza.android.sdk.hs.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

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
import standin.StandInServer;
import standin.hs.BluetoothScale;
import standin.hs.Hs3Scale;
import standin.hs.Hs5Scale;

/** The jobs of the scales on classic Bluetooth, each against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {

    static final String MAC = "00:11:22:33:44:55";
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 1500) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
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

    /** Links the scale as HSCommManager does. */
    BluetoothTransport link(BluetoothScale scale) throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        scale.attach(device);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        BluetoothTransport transport = new BluetoothTransport(device, socket);
        transport.start();
        return transport;
    }

    @Test
    public void hs3RefusedThenClockWeighingErrorAndOfflineRecords() throws Exception {
        StandInServer.start();
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        Hs3Scale scale = new Hs3Scale().record(hourAgo, 70.2f).record(twoDaysAgo, 71.0f);
        HS3Control hs3 = new HS3Control(context, link(scale));
        hs3.hs3Subject.attach(new Interface_Observer_HS3() {
            public void msgError(int code) { events.add("error " + code); }
            public void msgResult(String json) { events.add("result " + json); }
            public void msgConnectResult(boolean ok) { events.add("connect " + ok); }
            public void msgUserStatus(int status) { events.add("status " + status); }
            public void msgoffLineData(String json) { events.add("offline " + json); }
        });

        hs3.connect(context, "user@example.org", "clientId", "secret");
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
        context.getSharedPreferences("LastSyncTime", 0).edit().putString(MAC.replace(":", ""),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dayAgo.getTime())).commit();
        hs3.getOfflineData();
        await(() -> seen("offline"));
        assertTrue(event("offline").contains("70.2"));
        assertTrue(!event("offline").contains("71.0"));
    }

    @Test
    public void hs5WifiSetupSucceedsOrFailsAsTheScaleAnswers() throws Exception {
        HS5Control hs5 = new HS5Control(link(new Hs5Scale("home", "key12345")));
        hs5.hs5Subject.attach(new Interface_Observer_HS5BT() {
            public void msgSetWiFIResult(boolean joined) { events.add("wifi " + joined); }
        });
        hs5.set("\"home\"", 1, "key12345");
        await(() -> seen("wifi"));
        assertEquals("wifi true", events.get(0));
        hs5.set("\"cafe\"", 1, "key12345");
        await(() -> events.size() == 2);
        assertEquals("wifi false", events.get(1));
    }
}
