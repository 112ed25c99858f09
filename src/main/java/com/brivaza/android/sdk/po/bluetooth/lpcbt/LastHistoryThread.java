/*
 * Calls PO3Control.lastHistoryDatas on its own thread once onReceive has handed the final history
 * block to the control.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class LastHistoryThread extends Thread
{
  final LpcbtCommandProtocol parent;

  LastHistoryThread(LpcbtCommandProtocol parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.lastHistoryDatas();
  }
}
