/*
 * Runs a device data sync after a successful upload. It records a fixed last-sync string only when
 * DataFormatter.syncDeviceData returns true, keyed by the device address with its colons removed.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import com.brivaza.android.sdk.po.data.DataFormatter;

final class DateSyncAfterUploadThread extends Thread
{
  final SpO2UploadThread parent;

  DateSyncAfterUploadThread(SpO2UploadThread parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    if (DataFormatter.syncDeviceData(this.parent.parent.parent.control.context, this.parent.parent.parent.control.getDevice().getAddress().replaceAll(":", ""))) {
      PO3Control.setLastSyncTime(this.parent.parent.parent.control.context, this.parent.parent.parent.control.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
    }
  }
}
