/*
 * On its own thread, syncs device data for the PO3Control's device, keyed by its Bluetooth address
 * with colons removed. It stores a fixed last-sync string through setLastSyncTime only when the
 * sync returns true.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.data.DataFormatter;

final class DateSyncAltThread extends Thread
{
  final PO3Control control;

  DateSyncAltThread(PO3Control control)
  {
    this.control = control;
  }
  
  @Override
  public final void run()
  {
    if (DataFormatter.syncDeviceData(this.control.context, this.control.getDevice().getAddress().replaceAll(":", ""))) {
      PO3Control.setLastSyncTime(this.control.context, this.control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
    }
  }
}
