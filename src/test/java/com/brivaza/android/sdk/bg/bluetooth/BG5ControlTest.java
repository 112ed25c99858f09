package com.brivaza.android.sdk.bg.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.brivaza.android.sdk.bg.BgEvents;
import com.brivaza.android.sdk.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.CloudService;
import standin.ShadowSppDevice;
import standin.StandInServer;
import standin.bg.BG5StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSppDevice.class)
public class BG5ControlTest {
    final Context context = RuntimeEnvironment.getApplication();
    final BgEvents events = new BgEvents();
    BG5StandIn meter;

    @After
    public void tearDown() {
        DeviceManager.getInstance().unReceiver();
        DeviceManager.getInstance().closeUdp();
    }

    /** The app's start: the SDK finds the bonded meter, reads its EE, identifies it; connect() is refused. */
    BG5Control connect(String mac) throws Exception {
        StandInServer.start();
        meter = new BG5StandIn(mac, "A1B2C3", new byte[16]);
        meter.bond();
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(context, "appId");
        manager.initReceiver();
        manager.initBgStateCallback(events);
        meter.discover();
        events.await("connected " + mac.replace(":", ""));
        BG5Control bg5 = manager.getBg5Device(mac.replace(":", ""));
        bg5.bg5subject.attach(events);
        bg5.connect(context, "user@example.com", "clientSecret", "clientId");
        events.await("status " + CloudService.REFUSED);
        return bg5;
    }

    @Test
    public void readsTheEEOnFirstSightingThenIdentifiesAndTheCloudRefuses() throws Exception {
        BG5Control bg5 = connect("8C:DE:52:0B:00:01");
        assertEquals("A1B2C3", DeviceManager.getInstance().getEE("8C:DE:52:0B:00:01"));
        assertFalse(bg5.connected);
        assertEquals((byte) 0xFC, meter.command(0xFC)[1]);
    }

    @Test
    public void measuresStoresAndUploadsTheResult() throws Exception {
        BG5Control bg5 = connect("8C:DE:52:0B:00:02");
        meter.event(0x33, 0, 0, 0);
        meter.event(0x34, 0, 0, 0);
        meter.event(0x36, 0, 123, 0);
        meter.event(0x2C, 4, 0, 0);
        meter.event(0x35, 0, 0, 0);
        events.await("strip out");
        assertEquals(Arrays.asList("strip in", "blood", "result 123", "error 4", "strip out"),
                events.events.subList(events.events.size() - 5, events.events.size()));
        boolean uploaded = false;
        for (Map<String, String> upload : CloudService.uploads()) {
            uploaded |= "OpenApiBG".equals(upload.get("api")) && upload.get("data").contains("\"BGValue\":\"123");
        }
        assertTrue(uploaded);
        meter.send(new byte[] { (byte) 0xA0, 7, (byte) 0xA0 });
        shadowOf(bg5.getmConnectedThread().socket).getInputStreamFeeder().close();
        events.await("disconnected 8CDE520B0002");
    }

    @Test
    public void readsTheBottleCodeAndSendsItWithTheClockAndMessageSettings() throws Exception {
        BG5Control bg5 = connect("8C:DE:52:0B:00:03");
        String qr = "000000000000000000000000000000000000000000001900" + "36A101020000";
        assertEquals("{\"bottleInfo\":[{\"bottleId\":\"16922273\",\"overDate\":\"2027-05-01\",\"stripNum\":\"25\"}]}",
                bg5.getBottleInfoByErWeiMa(qr));
        bg5.connected = true;
        assertTrue(bg5.setParams(1, 2));
        assertEquals(8, meter.command(0x21).length);
        assertArrayEquals(new byte[] { (byte) 0xA2, 0x23, 1, 0, 0 }, meter.command(0x23));
        bg5.sendCode(qr, "2027-05-01", 20);
        assertArrayEquals(new byte[] { (byte) 0xA2, 0x2D, 1, 2, 0x36, (byte) 0xA1 }, meter.command(0x2D));
        byte[] code = meter.command(0x25);
        assertEquals(128, code.length);
        assertArrayEquals(new byte[] { 20, 0, 27, 5, 1 }, Arrays.copyOfRange(code, 119, 124));
        assertTrue(bg5.deleteBottleId());
        assertEquals(0x2F, meter.command(0x2F)[1]);
    }

    @Test
    public void aSecondConnectAndStopEndTheLinkHoldTimer() throws Exception {
        BG5Control bg5 = connect("8C:DE:52:0B:00:04");
        Thread first = startedTimer(() -> bg5.connect(context, "user@example.com", "clientSecret", "clientId"));
        Thread second = startedTimer(() -> bg5.connect(context, "user@example.com", "clientSecret", "clientId"));
        first.join(2000);
        assertFalse(first.isAlive());
        bg5.stop();
        second.join(2000);
        assertFalse(second.isAlive());
    }

    /** The one timer thread that the step starts. */
    static Thread startedTimer(Runnable step) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        step.run();
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, started.size());
        return started.iterator().next();
    }

}
