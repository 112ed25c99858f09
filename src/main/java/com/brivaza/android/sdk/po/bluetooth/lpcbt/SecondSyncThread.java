/*
 * Performs the same sync as FirstSyncThread and is started by ConnectTask for login result 2. On
 * success it stores a fixed value under the colon-free device address in LastSyncTime, so later
 * logins skip the sync.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.data.DataFormatter;

final class SecondSyncThread extends Thread
{
  final PO3Control owner;

  SecondSyncThread(PO3Control control)
  {
    super();
    this.owner = control;
  }

  public final void run() {
    if (DataFormatter.syncDeviceData(this.owner.context, this.owner.getDevice().getAddress().replaceAll(":", ""))) {
      SharedPreferences preferences = this.owner.context.getSharedPreferences("LastSyncTime", 0);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(this.owner.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
      editor.commit();
    }
  }
}
