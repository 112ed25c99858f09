/*
 * Passes a byte array to each ByteDataObserver in the public observers vector, walking a clone so
 * that callbacks may change the vector.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteDataSubject
{
  public Vector observers = new Vector();

  public final void notifyBytes(byte[] data)
  {
    Enumeration e = ((Vector) observers.clone()).elements();
    while (e.hasMoreElements())
      ((ByteDataObserver)e.nextElement()).onBytes(data);
  }
}
