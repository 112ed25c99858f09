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
    this.parent.control.queryData(LpcbtCommandProtocol.access$3300(this.parent, this.parent.received));
  }
}
