/*
 * Passes the key bytes derived in LpcbtCommandProtocol.onReceive to PO3Control.deciphering on its
 * own thread, off the receive callback.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class DecipherThread extends Thread
{
  final LpcbtCommandProtocol parent;
  private final byte[] data;

  DecipherThread(LpcbtCommandProtocol parent, byte[] data)
  {
    this.parent = parent;
    this.data = data;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.deciphering(this.data);
  }
}
