package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

import java.util.Enumeration;
import java.util.Vector;

public final class Subject_BP3_Raw
{
  /**
   * Public, so that a control can clear it before attaching itself.
   */
  public Vector observers = new Vector();

  private Enumeration observers()
  {
    return ((Vector)this.observers.clone()).elements();
  }

  public final void attach(Interface_Observer_BP3_Byte observer)
  {
    this.observers.add(observer);
  }

  public final void notifyErr(BluetoothDevice device)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements())
      ((Interface_Observer_BP3_Byte)enumeration.nextElement()).msgErr(device);
  }

  public final void notifyByte(byte[] data)
  {
    Enumeration enumeration = observers();
    while (enumeration.hasMoreElements())
      ((Interface_Observer_BP3_Byte)enumeration.nextElement()).msgByte(data);
  }
}
