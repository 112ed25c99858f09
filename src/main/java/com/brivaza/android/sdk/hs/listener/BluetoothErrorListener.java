/*
 * Callback that ErrorNotifier invokes with the Bluetooth device that a message error concerns.
 */
package com.brivaza.android.sdk.hs.listener;

import android.bluetooth.BluetoothDevice;

public abstract interface BluetoothErrorListener
{
  public abstract void msgErr(BluetoothDevice device);
}
