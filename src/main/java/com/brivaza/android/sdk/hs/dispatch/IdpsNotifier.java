package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class IdpsNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(IdpsListener paramIdpsListener)
  {
    this.listeners.add(paramIdpsListener);
  }

  /**
   * Listeners run on the caller's thread in registration order. An exception from one skips the
   * rest.
   */
  public final void notifyIdps(byte[] paramArrayOfByte)
  {
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
    {
      IdpsListener localIdpsListener = (IdpsListener)localEnumeration.nextElement();
      localIdpsListener.idpsByte(paramArrayOfByte);
    }
  }
}
