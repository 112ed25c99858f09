/*
 * Passes the stored reply through dropFirstTwo to PO3Control.queryData, reading parent.received
 * when the thread runs.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class QueryDataThread extends Thread
{
  final LpcbtCommandProtocol parent;

  QueryDataThread(LpcbtCommandProtocol parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.queryData(LpcbtCommandProtocol.dropFirstTwo(this.parent.received));
  }
}
