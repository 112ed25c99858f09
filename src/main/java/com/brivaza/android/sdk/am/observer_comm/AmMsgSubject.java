package com.brivaza.android.sdk.am.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class AmMsgSubject
{
  private Vector observers = new Vector();

  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  public final void attach(Interface_Observer_CommMsg_AM observer)
  {
    this.observers.add(observer);
  }

  public final void notifyDeviceConnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_AM)observers.nextElement()).msgDeviceConnect_Am(deviceMac, deviceType);
  }

  public final void notifyDeviceDisconnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_AM)observers.nextElement()).msgDeviceDisconnect_Am(deviceMac, deviceType);
  }
}
