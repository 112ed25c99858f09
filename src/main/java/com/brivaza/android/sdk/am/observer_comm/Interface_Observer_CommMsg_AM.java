package com.brivaza.android.sdk.am.observer_comm;

public interface Interface_Observer_CommMsg_AM
{
  public void msgDeviceConnect_Am(String deviceMac, String deviceType);

  public void msgDeviceDisconnect_Am(String deviceMac, String deviceType);
}
