/*
 * Calls PO3Control.endHistoryDatas on its own thread after onReceive sees the end-of-history frame
 * and resets its history state.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class EndHistoryThread extends Thread
{
  final LpcbtCommandProtocol parent;

  EndHistoryThread(LpcbtCommandProtocol parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.endHistoryDatas();
  }
}
