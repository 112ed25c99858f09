/*
 * PacketDispatcher that keeps listeners in a Vector, in the order they were added and with
 * duplicates kept. It passes each packet's type and data to every listener in turn; subType is not
 * passed on.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class ListenerDispatcher
  implements PacketDispatcher
{
  private Vector listeners = new Vector();
  
  @Override
  public final void addListener(PacketListener listener)
  {
    this.listeners.add(listener);
  }
  
  @Override
  public final void dispatchPacket(int type, int subType, byte[] data)
  {
    this.listeners.clone();
    Enumeration listenerEnumeration = this.listeners.elements();
    while (listenerEnumeration.hasMoreElements())
      ((PacketListener)listenerEnumeration.nextElement()).onCommand(type, data);
  }
}
