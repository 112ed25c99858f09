/*
 * Uploads with the credentials captured by the dialog and reports the result. It fetches a token,
 * sends the SpO2 request through ApiClient.send and forwards the returned status through
 * StatusNotifyThread. For statuses 1 to 4 it marks the control identified and syncs its time, and
 * when getLastSyncTime returns an empty string it also starts DateSyncAfterUploadThread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class SpO2UploadThread extends Thread
{
  final DialogOkListener parent;
  private final String address;
  private final Context context;
  private final String password;
  private final String userId;
  
  SpO2UploadThread(DialogOkListener parent, Context context, String address, String password, String userId)
  {
    this.parent = parent;
    this.context = context;
    this.address = address;
    this.password = password;
    this.userId = userId;
  }
  
  @Override
  public final void run()
  {
    ApiClient authService = new ApiClient(this.context);
    try
    {
      String clientInfo = authService.getToken();
      int status = ApiClient.send(this.context, this.address, this.password, this.userId, "OpenApiSpO2", clientInfo);
      new StatusNotifyThread(this, status).start();
      if ((status == 1) || (status == 2) || (status == 3) || (status == 4))
      {
        this.parent.parent.control.identified = true;
        this.parent.parent.control.syncTime();
        if (PO3Control.getLastSyncTime(this.parent.parent.control.context, this.parent.parent.control.getDevice().getAddress().replaceAll(":", "")).equals("")) {
          new DateSyncAfterUploadThread(this).start();
        }
      }
      // connecting is cleared on every path (success, any other status, or an exception), and the
      // exception path also reports status 8.
      this.parent.parent.control.connecting = false;
      return;
    }
    catch (Exception e)
    {
      this.parent.parent.control.connecting = false;
      this.parent.parent.control.observer.msgUserStatus(8);
      return;
    }
  }
}
