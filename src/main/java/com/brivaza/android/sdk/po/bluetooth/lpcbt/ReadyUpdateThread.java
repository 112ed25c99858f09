/*
 * Calls PO3Control.readyUpdate on its own thread after onReceive acknowledges a two-byte command
 * -46 reply.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread
{
  final LpcbtCommandProtocol parent;

  ReadyUpdateThread(LpcbtCommandProtocol parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.readyUpdate();
  }
}
