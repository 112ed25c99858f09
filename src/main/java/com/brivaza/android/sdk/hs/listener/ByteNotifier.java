package com.brivaza.android.sdk.hs.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteNotifier
{
  private Vector listeners = new Vector();

  /**
   * There is no duplicate check, so a listener added twice receives every array twice.
   */
  public final void addListener(ByteListener paramByteListener)
  {
    this.listeners.add(paramByteListener);
  }

  public final void notifyBytes(byte[] paramArrayOfByte)
  {
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
    {
      ByteListener localByteListener = (ByteListener)localEnumeration.nextElement();
      localByteListener.onBytes(paramArrayOfByte);
    }
  }
}
