package com.brivaza.android.sdk.hs.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class InitiativeNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(InitiativeListener paramInitiativeListener)
  {
    this.listeners.add(paramInitiativeListener);
  }

  public final void notifyInitiative(byte[] paramArrayOfByte)
  {
    // Snapshot of the list, in registration order. A listener added twice is called twice with
    // each array.
    Enumeration localEnumeration = ((Vector)this.listeners.clone()).elements();
    while (localEnumeration.hasMoreElements())
    {
      InitiativeListener localInitiativeListener = (InitiativeListener)localEnumeration.nextElement();
      localInitiativeListener.msgInitiative(paramArrayOfByte);
    }
  }
}
