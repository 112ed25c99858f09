package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.po.data2.AuthClient;
import com.brivaza.android.sdk.po.cloud.AuthService;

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
    AuthService authService = new AuthService(this.context);
    try
    {
      String clientInfo = authService.getClientInfo();
      int status = AuthClient.requestAuthorization(this.context, this.address, this.password, this.userId, "OpenApiSpO2", clientInfo);
      new StatusNotifyThread(this, status).start();
      if ((status == 1) || (status == 2) || (status == 3) || (status == 4))
      {
        PO3Control.access$4300(this.parent.parent.control, true);
        this.parent.parent.control.syncTime();
        if (PO3Control.access$3200(this.parent.parent.control, this.parent.parent.control.context, this.parent.parent.control.getDevice().getAddress().replaceAll(":", "")).equals("")) {
          new DateSyncAfterUploadThread(this).start();
        }
      }
      PO3Control.access$4600(this.parent.parent.control, false);
      return;
    }
    catch (Exception e)
    {
      this.parent.parent.control.observer.msgUserStatus(8);
      return;
    }
  }
}
