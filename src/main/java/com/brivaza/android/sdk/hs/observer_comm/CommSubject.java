package com.brivaza.android.sdk.hs.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class CommSubject
{
  private Vector observers = new Vector();

  /**
   * Enumerates a copy, so attach calls made from inside a callback don't change the notification
   * in progress.
   */
  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  /**
   * Observers stay registered for the life of this subject; attaching one twice means two calls
   * per event.
   */
  public final void attach(Interface_Observer_CommMsg_HS paramInterface_Observer_CommMsg_HS)
  {
    this.observers.add(paramInterface_Observer_CommMsg_HS);
  }

  public final void notifyDeviceConnect(String paramString1, String paramString2)
  {
    Enumeration localEnumeration = observers();
    while (localEnumeration.hasMoreElements())
      ((Interface_Observer_CommMsg_HS)localEnumeration.nextElement()).msgDeviceConnect_Hs(paramString1, paramString2);
  }

  public final void notifyDeviceDisconnect(String deviceMac, String deviceType)
  {
    Enumeration observerss = observers();
    while (observerss.hasMoreElements())
      ((Interface_Observer_CommMsg_HS)observerss.nextElement()).msgDeviceDisconnect_Hs(deviceMac, deviceType);
  }
}
