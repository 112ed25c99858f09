/*
 * Fans each byte array out to every registered DataListener, synchronously on the caller's thread
 * and in the order the listeners were added; a listener added twice is called twice.
 */
package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class DataNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(DataListener listener)
  {
    this.listeners.add(listener);
  }

  public final void notifyData(byte[] data)
  {
    // Iterating a clone means a listener added during a dispatch only receives later calls.
    Enumeration listeners = ((Vector)this.listeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      DataListener listener = (DataListener)listeners.nextElement();
      listener.dataByte(data);
    }
  }
}
