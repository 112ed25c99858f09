/*
 * Callback base class that receives the device and an integer result when a connection attempt
 * ends.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

public abstract class ConnectCallback
{

    public ConnectCallback()
    {
    }

    public abstract void onConnectResult(BluetoothDevice device, int result);
}
