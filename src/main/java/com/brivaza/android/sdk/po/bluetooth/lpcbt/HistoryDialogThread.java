/*
 * Fetches the user's authorization from ApiClient, turns its entries into message text and shows
 * that text in an AlertDialog on this worker thread. The OK button goes to DialogOkListener, which
 * starts the upload, and cancelling goes to DialogCancelListener. Both end with the dialog
 * dismissed, which quits this thread's looper and lets run() return. healthId is read from the
 * control before the network call and passed on as the upload's user id.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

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
    AuthResult info = null;
    String healthId = this.control.healthId;
    String message = "";
    ApiClient authService = new ApiClient(this.context);
    try
    {
      info = authService.getAuthorization(this.address, this.password);
      ArrayList permissions = info.getEntries();
      if ((permissions != null) && (permissions.size() > 0)) {
        for (int i = 0; i < permissions.size(); i++)
        {
          AuthEntry permission = (AuthEntry)permissions.get(i);
          // Each entry adds its name, a colon and newline, then its description and newline;
          // entries (A, x) and (B, y) give "A:\nx\nB:\ny\n", which then follows info.getMessage()
          // and the "Authorization" line.
          message = message + permission.getName() + ":\n" + permission.getDescription() + "\n";
        }
      }
      message = info.getMessage() + "Authorization : \n" + message;
    }
    catch (Exception e)
    {
      // A failure after getAuthorization has returned still leaves info set, so the dialog is
      // shown with whatever text was built so far.
      this.control.observer.msgUserStatus(8);
    }
    if (info == null) {
      return;
    }
    Looper.prepare();
    new AlertDialog.Builder(this.context).setTitle(info.getTitle()).setMessage(message).setPositiveButton("OK", new DialogOkListener(this, this.context, this.address, this.password, healthId)).setOnCancelListener(new DialogCancelListener(this)).show().setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface dialog)
      {
        Looper.myLooper().quit();
      }
    });
    Looper.loop();
  }
}
