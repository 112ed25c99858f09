/*
 * Formats each raw record in control.historyData with DataFormatter.formatHistoryData, using the
 * colon-free device address and the service's protocol string. Each result goes to the observer in
 * list order, and an empty list sends nothing.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.data.DataFormatter;

final class HistoryDecodeThread extends Thread
{
  final PO3Control control;

  HistoryDecodeThread(PO3Control control)
  {
    this.control = control;
  }
  
  @Override
  public final void run()
  {
    for (int i = 0; i < this.control.historyData.size(); i++) {
      this.control.observer.msgHistroyData(DataFormatter.formatHistoryData(this.control.context, this.control.getDevice().getAddress().replaceAll(":", ""), this.control.service.getiDPS().getProtocolString(), (byte[])this.control.historyData.get(i)));
    }
  }
}
