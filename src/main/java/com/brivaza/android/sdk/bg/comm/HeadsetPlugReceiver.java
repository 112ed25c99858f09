/*
 * Reacts to headset plug broadcasts for a BG_CommManager. On plug it sets music volume to the
 * maximum and calls msgHeadsetPluIn on each observer. On unplug it restores the volume the manager
 * saved, but only if a plug was seen before, then calls msgHeadsetPullOut on each observer. The
 * static headsetPlugged flag links the two cases, and discovery broadcasts sent to this receiver
 * are ignored.
 */
package com.brivaza.android.sdk.bg.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;

import java.util.Enumeration;

final class HeadsetPlugReceiver extends BroadcastReceiver {
    final BG_CommManager manager;

    HeadsetPlugReceiver(BG_CommManager ble_CommManager) {
        super();
        this.manager = ble_CommManager;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // Intents without a "state" extra are ignored, and state values other than 0 and 1 match
        // neither branch.
        if (intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {
                // headset was unplugged
                if (manager.debug) {
                }
                // Restoring only after a recorded plug keeps an unplug that arrives first from
                // overwriting the current volume.
                if (BG_CommManager.headsetPlugged) {
                    manager.audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC, BG_CommManager.savedVolume,
                            AudioManager.FLAG_SHOW_UI);
                }
                BG_CommManager.headsetPlugged = false;
                @SuppressWarnings("rawtypes")
                Enumeration enumeration = this.manager.msgSubject.observers();
                // The loop exits by returning once the observers are exhausted, so an unplug never
                // reaches the plug check below.
                while (true) {
                    if (!enumeration.hasMoreElements())
                        return;
                    ((Interface_Observer_BGCoomMsg)enumeration
                            .nextElement()).msgHeadsetPullOut();
                }
            }
            if (intent.getIntExtra("state", 0) == 1) {
                // headset was plugged
                if (manager.debug) {
                }
                BG_CommManager.headsetPlugged = true;
                // The volume is not re-read before raising it, so unplug restores the value
                // captured when the manager was built.
                int maxVolume = manager.audioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC);
                manager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        maxVolume, AudioManager.FLAG_SHOW_UI);
                @SuppressWarnings("rawtypes")
                Enumeration enumeration = this.manager.msgSubject.observers();
                while (true) {
                    if (!enumeration.hasMoreElements())
                        return;
                    ((Interface_Observer_BGCoomMsg)enumeration
                            .nextElement()).msgHeadsetPluIn();
                }
            }
        }
    }
}
