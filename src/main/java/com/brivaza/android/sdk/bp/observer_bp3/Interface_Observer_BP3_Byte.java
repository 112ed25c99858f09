package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the frames that a port or socket thread reads, and its read errors.
 */
public abstract interface Interface_Observer_BP3_Byte
{
  public abstract void msgErr(BluetoothDevice device);

  public abstract void msgByte(byte[] data);
}
