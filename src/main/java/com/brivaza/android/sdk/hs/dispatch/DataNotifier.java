package com.brivaza.android.sdk.hs.dispatch;

import java.util.Enumeration;
import java.util.Vector;

public final class DataNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(DataListener paramDataListener)
  {
    this.listeners.add(paramDataListener);
  }

  public final void notifyData(byte[] paramArrayOfByte)
  {
    // Walks a clone of the list, so registering a listener from inside dataByte takes effect on
    // the next call.
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
    {
      DataListener localDataListener = (DataListener)localEnumeration.nextElement();
      localDataListener.dataByte(paramArrayOfByte);
    }
  }
}
