package com.brivaza.android.sdk.bg;

import static org.junit.Assert.assertTrue;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;

/** What the glucose meters' observers hear, in order; tests wait for an event with await(). */
public class BgEvents implements Interface_Observer_BG, Interface_Observer_BGCoomMsg {
    public final List<String> events = new CopyOnWriteArrayList<String>();

    public void await(String event) {
        assertTrue(events + " lacks " + event, DeviceStandIn.await(() -> events.contains(event), 20000));
    }

    public void msgHeadsetPullOut() { events.add("headset out"); }
    public void msgHeadsetPluIn() { events.add("headset in"); }
    public void msgDeviceConnect_Bg(String mac, String type) { events.add("connected " + mac); }
    public void msgDeviceDisconnect_Bg(String mac, String type) { events.add("disconnected " + mac); }
    public void msgUserStatus(int status) { events.add("status " + status); }
    public void msgDeviceReady_new() { events.add("ready"); }
    public void msgBGStripIn() { events.add("strip in"); }
    public void msgBGStripOut() { events.add("strip out"); }
    public void msgBGError(int error) { events.add("error " + error); }
    public void msgBGGetBlood() { events.add("blood"); }
    public void msgBGResult(int value) { events.add("result " + value); }
    public void msgBGPowerOff() { events.add("power off"); }
}
