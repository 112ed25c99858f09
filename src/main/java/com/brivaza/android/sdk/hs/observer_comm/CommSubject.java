/*
 * Sends device connect and disconnect events, each carrying a MAC and a type string, to every
 * attached observer in attach order; WiFiCommManager uses it with type HS5WIFI. There is no way to
 * detach an observer.
 */
package com.brivaza.android.sdk.hs.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class CommSubject
{
  private Vector observers = new Vector();

  /**
   * Snapshot taken under the Vector's lock, so attach calls made during a notification don't
   * affect it.
   */
  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  public final void attach(Interface_Observer_CommMsg_HS observer)
  {
    this.observers.add(observer);
  }

  public final void notifyDeviceConnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_HS)observers.nextElement()).msgDeviceConnect_Hs(deviceMac, deviceType);
  }

  public final void notifyDeviceDisconnect(String deviceMac, String deviceType)
  {
    Enumeration observers = observers();
    while (observers.hasMoreElements())
      ((Interface_Observer_CommMsg_HS)observers.nextElement()).msgDeviceDisconnect_Hs(deviceMac, deviceType);
  }
}
