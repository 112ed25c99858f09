/*
 * Reacts to every broadcast it receives, whatever the intent, by calling
 * PlayerActivity.changeVolume with no arguments.
 */
package com.o12s.musiccare.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.o12s.musiccare.activities.PlayerActivity;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerActivity.changeVolume();
    }
}
