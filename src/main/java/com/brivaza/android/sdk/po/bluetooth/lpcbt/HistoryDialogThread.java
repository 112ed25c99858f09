package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.brivaza.android.sdk.po.cloud.AuthService;
import com.brivaza.android.sdk.po.cloud.AuthorizationInfo;
import com.brivaza.android.sdk.po.cloud.PermissionItem;

import java.util.ArrayList;

final class HistoryDialogThread extends Thread
{
  final PO3Control control;
  private final String address;
  private final Context context;
  private final String password;
  
  HistoryDialogThread(PO3Control control, Context context, String address, String password)
  {
    this.control = control;
    this.context = context;
    this.address = address;
    this.password = password;
  }
  
  @Override
  public final void run()
  {
    AuthorizationInfo info = null;
    String healthId = this.control.healthId;
    String message = "";
    AuthService authService = new AuthService(this.context);
    try
    {
      info = authService.getAuthorization(this.address, this.password);
      ArrayList permissions = info.getPermissions();
      if ((permissions.size() > 0) && (permissions != null)) {
        for (int i = 0; i < permissions.size(); i++)
        {
          PermissionItem permission = (PermissionItem)permissions.get(i);
          message = message + permission.getName() + ":\n" + permission.getDescription() + "\n";
        }
      }
      message = info.getMessage() + "Authorization : \n" + message;
    }
    catch (Exception e)
    {
      this.control.observer.msgUserStatus(8);
    }
    if (info == null) {
      return;
    }
    Looper.prepare();
    new AlertDialog.Builder(this.context).setTitle(info.getTitle()).setMessage(message).setPositiveButton("OK", new DialogOkListener(this, this.context, this.address, this.password, healthId)).setOnCancelListener(new DialogCancelListener(this)).show();
    Looper.loop();
  }
}
