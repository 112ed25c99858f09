/*
 * Asks the server for the authorization entries that match a visitor token and password, then
 * shows them in an alert dialog. The dialog's OK button starts AuthThread, and cancelling it runs
 * AuthCancelListener. The dialog is built on this worker thread, so the thread prepares its own
 * Looper and keeps it running until the dialog is dismissed.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthDialogThread extends Thread
{
  final HS4Control control;
  private final Context context;
  private final String vistorToken;
  private final String pwd;

  AuthDialogThread(HS4Control control, Context context, String vistorToken, String pwd)
  {
    this.control = control;
    this.context = context;
    this.vistorToken = vistorToken;
    this.pwd = pwd;
  }

  @Override
  public final void run()
  {
    // The account is read here and passed to the click listener as the user token.
    String username = this.control.account;
    ApiClient apiClient = new ApiClient(this.context);
    
    String auth = "";
    AuthResult authResult = null;
    try
    {
      authResult = apiClient.getAuthorization(vistorToken, pwd);
      ArrayList list = authResult.getEntries();
      if ((list != null) && (list.size() > 0))
        for (int i = 0; i < list.size(); i++)
        {
          AuthEntry authEntry = (AuthEntry)list.get(i);
          // Each entry adds its name, a colon and newline, then its description and a newline; for
          // example, two entries give four lines.
          auth = auth + authEntry.getName() + ":\n" + authEntry.getDescription() + "\n";
        }
      auth = authResult.getMessage() + "Authorization : \n" + auth;
    }
    catch (Exception e)
    {
      // A failure reports status 8. If getAuthorization itself threw, authResult is still null and
      // the check ends just below.
      this.control.observer.msgUserStatus(8);
    }
    if (authResult == null)
    {
      this.control.verifying = false;
      return;
    }
    // Looper.prepare must run before the dialog is created on this non-main thread.
    Looper.prepare();
    final Looper looper = Looper.myLooper();
    AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(authResult.getTitle()).setMessage(auth).setPositiveButton("OK", new AuthDialogClickListener(this, this.context, this.vistorToken, this.pwd, username)).setOnCancelListener(new AuthCancelListener(this)).show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface d)
      {
        looper.quit();
      }
    });
    // Blocks here, handling the dialog's messages, until onDismiss quits the Looper and run
    // returns.
    Looper.loop();
  }
}
