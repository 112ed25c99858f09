/*
 * Listener that is told to identify and is told a device's connection status.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener
{

    public abstract void onIdentify();

    public abstract void onConnected(boolean status, BluetoothDevice device);
}
