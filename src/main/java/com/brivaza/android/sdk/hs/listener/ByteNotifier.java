/*
 * Delivers each byte array to every registered ByteListener in order of registration,
 * synchronously; all of them get the same array object, so changes one listener makes are seen by
 * the next.
 */
package com.brivaza.android.sdk.hs.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(ByteListener listener)
  {
    this.listeners.add(listener);
  }

  public final void notifyBytes(byte[] data)
  {
    // Works on a clone, so additions made during delivery do not change this round.
    Enumeration listeners = ((Vector)this.listeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      ByteListener listener = (ByteListener)listeners.nextElement();
      listener.onBytes(data);
    }
  }
}
