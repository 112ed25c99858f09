package com.brivaza.android.sdk.bg.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BG_CommManagerTest {

    @Test
    public void headsetOutReachesTheObserverAndPutsTheVolumeBack() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        final List<String> events = new ArrayList<String>();
        DeviceManager manager = DeviceManager.getInstance();
        manager.initDeviceManager(context, "appId");
        manager.initBgStateCallback(new Interface_Observer_BGCoomMsg() {
            public void msgHeadsetPullOut() { events.add("out " + audio.getStreamVolume(AudioManager.STREAM_MUSIC)); }
            public void msgHeadsetPluIn() { events.add("in " + audio.getStreamVolume(AudioManager.STREAM_MUSIC)); }
            public void msgDeviceConnect_Bg(String mac, String type) { }
            public void msgDeviceDisconnect_Bg(String mac, String type) { }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[in " + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + ", out 3]", events.toString());
        manager.closeUdp();
    }
}
