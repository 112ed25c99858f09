package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bg.BgEvents;
import com.brivaza.android.sdk.device.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.CloudService;
import standin.StandInServer;
import standin.bg.BG1StandIn;

@RunWith(RobolectricTestRunner.class)
public class BG1ControlTest {
    final BgEvents events = new BgEvents();

    @After
    public void tearDown() {
        DeviceManager.getInstance().closeUdp();
    }

    @Test
    public void headsetInThenIdentifiedByTonesRefusedAndMeasuredBehindIt() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(context, "appId");
        manager.initBgStateCallback(events);
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        events.await("headset in");
        BG1StandIn meter = new BG1StandIn(new byte[16]);
        meter.start();
        BG1Control bg1 = new BG1Control(context);
        bg1.bg1Subject.attach(events);
        bg1.connect(context, "user@example.com", "clientId", "clientSecret");
        events.await("status " + CloudService.REFUSED);
        events.await("ready");
        assertTrue(bg1.codeRequired);

        bg1.reserved = true;
        meter.measure(123);
        events.await("result 123");
        List<String> heard = events.events;
        assertEquals("[strip in, blood, result 123]", heard.subList(heard.size() - 3, heard.size()).toString());
        assertTrue(meter.codes.containsAll(java.util.Arrays.asList(89, 0x33, 0x34, 0x36)));
        bg1.stop();
        meter.stop();
    }
}
