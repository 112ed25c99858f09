/*
 * Passes each packet to onReceive of every registered PacketListener, in the order they were added
 * and on the caller's thread.
 */
package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class PacketNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(PacketListener listener)
  {
    this.listeners.add(listener);
  }

  public final void notifyPacket(byte[] packet)
  {
    // Cloning first keeps the loop unaffected by listeners added while it runs; an exception
    // thrown by one listener stops delivery to the rest.
    Enumeration listeners = ((Vector)this.listeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      PacketListener listener = (PacketListener)listeners.nextElement();
      listener.onReceive(packet);
    }
  }
}
