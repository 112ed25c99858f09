package com.brivaza.android.sdk.bg.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CloudService;
import standin.StandInServer;
import standin.bg.BG1StandIn;
import standin.bg.RealSleepClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public class BG1ControlTest {
    final List<String> events = new CopyOnWriteArrayList<String>();

    @Test
    public void identifiesByTonesIsRefusedAndMeasuresBehindIt() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        BG1StandIn meter = new BG1StandIn(new byte[16]);
        meter.start();
        BG1Control bg1 = new BG1Control(context);
        bg1.bg1Subject.attach(new Recorder());
        bg1.connect(context, "user@example.com", "clientId", "clientSecret");
        await("status " + CloudService.REFUSED);
        await("ready");
        assertTrue(bg1.codeRequired);

        bg1.reserved = true;
        meter.measure(123);
        await("result 123");
        assertEquals("[status 6, ready, strip in, blood, result 123]", events.toString());
        assertTrue(meter.codes.containsAll(java.util.Arrays.asList(89, 0x33, 0x34, 0x36)));
        bg1.stop();
        meter.stop();
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 1500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    class Recorder implements Interface_Observer_BG {
        public void msgUserStatus(int status) { events.add("status " + status); }
        public void msgDeviceReady_new() { events.add("ready"); }
        public void msgBGStripIn() { events.add("strip in"); }
        public void msgBGStripOut() { events.add("strip out"); }
        public void msgBGError(int error) { events.add("error " + error); }
        public void msgBGGetBlood() { events.add("blood"); }
        public void msgBGResult(int value) { events.add("result " + value); }
        public void msgBGPowerOff() { events.add("power off"); }
    }
}
