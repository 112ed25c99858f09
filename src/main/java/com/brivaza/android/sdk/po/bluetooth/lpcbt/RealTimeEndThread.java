/*
 * Ends real-time streaming on its own thread, calling endRealTimeDatas and then endRealTimeDatasEx
 * in that order.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class RealTimeEndThread extends Thread
{
  final LpcbtCommandProtocol parent;

  RealTimeEndThread(LpcbtCommandProtocol parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    this.parent.control.endRealTimeDatas();
    this.parent.control.endRealTimeDatasEx();
  }
}
