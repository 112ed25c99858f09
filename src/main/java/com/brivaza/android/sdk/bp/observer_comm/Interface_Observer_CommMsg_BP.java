package com.brivaza.android.sdk.bp.observer_comm;

/**
 * BPCommManager and DeviceReceiver call both methods with the MAC without colons and the type
 * ("BP5", "BP7"); the USB connection reports "000001" and "BP3M".
 */
public abstract interface Interface_Observer_CommMsg_BP
{
  public abstract void msgDeviceConnect_Bp(String deviceMac, String deviceType);

  public abstract void msgDeviceDisconnect_Bp(String deviceMac, String deviceType);
}
