package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivaza.android.sdk.bg.BgEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudService;
import standin.StandInServer;
import standin.bg.BG1StandIn;

@RunWith(RobolectricTestRunner.class)
public class BG1ControlTest {
    final BgEvents events = new BgEvents();

    @Test
    public void identifiesByTonesIsRefusedAndMeasuresBehindIt() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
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
        assertEquals("[strip in, blood, result 123]", events.events.subList(2, 5).toString());
        assertTrue(meter.codes.containsAll(java.util.Arrays.asList(89, 0x33, 0x34, 0x36)));
        bg1.stop();
        meter.stop();
    }
}
