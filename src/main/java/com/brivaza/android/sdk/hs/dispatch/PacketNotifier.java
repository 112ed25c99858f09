package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class PacketNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(PacketListener paramPacketListener)
  {
    this.listeners.add(paramPacketListener);
  }

  /**
   * Every listener gets the same array instance, so a change made by one is seen by the listeners
   * after it.
   */
  public final void notifyPacket(byte[] paramArrayOfByte)
  {
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
    {
      PacketListener localPacketListener = (PacketListener)localEnumeration.nextElement();
      localPacketListener.onReceive(paramArrayOfByte);
    }
  }
}
