/*
 * Starts history retrieval when control.offNum is non-zero; with a zero count it sends the
 * observer a null history result instead of asking the device.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class HistoryFetchThread extends Thread
{
  final PO3Control control;

  HistoryFetchThread(PO3Control control)
  {
    this.control = control;
  }
  
  @Override
  public final void run()
  {
    if (this.control.offNum != 0)
    {
      this.control.getHistoryDatas();
      return;
    }
    this.control.observer.msgHistroyData(null);
  }
}
