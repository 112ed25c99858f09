/*
 * Sends either raw bytes or an error signal to each RawDataObserver in the public observers
 * vector. Both notify methods walk a clone that observers() returns, so an observer that is added
 * or removed during a callback does not disturb the pass already running. With an empty vector,
 * both do nothing.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

public final class RawDataSubject
{
  public Vector observers = new Vector();

  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  public final void notifyError()
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements())
      ((RawDataObserver)enumeration.nextElement()).msgErr();
  }

  public final void notifyBytes(byte[] data)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements())
      ((RawDataObserver)enumeration.nextElement()).msgByte(data);
  }
}
