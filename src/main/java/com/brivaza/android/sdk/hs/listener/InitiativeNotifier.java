/*
 * Forwards each byte array to msgInitiative of every registered InitiativeListener, in
 * registration order and synchronously.
 */
package com.brivaza.android.sdk.hs.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class InitiativeNotifier
{
  private Vector listeners = new Vector();

  public final void addListener(InitiativeListener listener)
  {
    this.listeners.add(listener);
  }

  public final void notifyInitiative(byte[] data)
  {
    // The clone is a snapshot: listeners added while notifying join from the next call, and a
    // listener registered twice receives the data twice.
    Enumeration listeners = ((Vector)this.listeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      InitiativeListener listener = (InitiativeListener)listeners.nextElement();
      listener.msgInitiative(data);
    }
  }
}
