/*
 * Syncs stored data for the owner's device on its own thread and, only if that succeeds, writes a
 * fixed value under the colon-free address in the LastSyncTime preferences.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.SharedPreferences;

import com.brivaza.android.sdk.po.data.DataFormatter;

final class FirstSyncThread extends Thread
{
  final PO3Control owner;

  FirstSyncThread(PO3Control control)
  {
    super();
    this.owner = control;
  }

  public final void run()
  {
    if (DataFormatter.syncDeviceData(this.owner.context, this.owner.getDevice().getAddress().replaceAll(":", "")))
    {
      SharedPreferences preferences = this.owner.context.getSharedPreferences("LastSyncTime", 0);
      SharedPreferences.Editor editor = preferences.edit();
      // Any non-empty value here makes ConnectTask skip this sync on later logins.
      editor.putString(this.owner.getDevice().getAddress().replaceAll(":", ""), "2014-9-19");
      editor.commit();
    }
  }
}
