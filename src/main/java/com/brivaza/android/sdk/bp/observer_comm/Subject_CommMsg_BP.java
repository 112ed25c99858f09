package com.brivaza.android.sdk.bp.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class Subject_CommMsg_BP
{
  private Vector observers = new Vector();

  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  public final void attach(Interface_Observer_CommMsg_BP observer)
  {
    this.observers.add(observer);
  }

  public final void notifyDeviceConnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_BP)observers.nextElement()).msgDeviceConnect_Bp(deviceMac, deviceType);
  }

  public final void notifyDeviceDisconnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_BP)observers.nextElement()).msgDeviceDisconnect_Bp(deviceMac, deviceType);
  }
}
