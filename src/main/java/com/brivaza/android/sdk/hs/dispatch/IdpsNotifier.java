/*
 * Hands each packet to every registered IdpsListener in order of addition, on the caller's thread;
 * with no removal method, listeners stay registered for the notifier's lifetime.
 */
package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class IdpsNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(IdpsListener listener)
  {
    this.listeners.add(listener);
  }

  public final void notifyIdps(byte[] packet)
  {
    // Snapshot via clone, so a listener added mid-dispatch waits for the next packet.
    Enumeration listeners = ((Vector)this.listeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      IdpsListener listener = (IdpsListener)listeners.nextElement();
      listener.idpsByte(packet);
    }
  }
}
