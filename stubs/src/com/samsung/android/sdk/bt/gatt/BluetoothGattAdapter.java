package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Stand-in for the Samsung BLE SDK (Android 4.2.2's GATT add-on), which no registry serves: the members the SDK
 * calls, handing the work on to android.bluetooth's GATT. getProfileProxy hands the GATT proxy to the listener.
 */
public final class BluetoothGattAdapter {

    public static final int GATT = 7;

    private BluetoothGattAdapter() {
    }

    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        if (profile != GATT) {
            return false;
        }
        listener.onServiceConnected(GATT, new BluetoothGatt(context));
        return true;
    }
}
