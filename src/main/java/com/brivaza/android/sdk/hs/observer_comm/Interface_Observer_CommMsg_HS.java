/*
 * Receives CommSubject's connect and disconnect events, each carrying the device MAC and a type
 * such as HS5WIFI.
 */
package com.brivaza.android.sdk.hs.observer_comm;

public abstract interface Interface_Observer_CommMsg_HS
{
  public abstract void msgDeviceConnect_Hs(String deviceMac, String deviceType);

  public abstract void msgDeviceDisconnect_Hs(String deviceMac, String deviceType);
}
