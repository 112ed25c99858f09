/*
 * Checks the user's credentials with the server and turns the returned status into state on
 * HS4Control and a call to its observer. The verifying flag keeps checks from overlapping, and is
 * set before the request. Statuses 1 to 4 mark the control identified. Statuses 1, 2 and 3 also
 * store an IsIdentifed flag in the noNetWorkTime preferences, and status 2 also starts a user data
 * sync.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.common.UserDataSync;

final class VerifyRunnable implements Runnable
{
  final HS4Control control;
  private final String visitorToken;
  private final String password;

  VerifyRunnable(HS4Control control, String visitorToken, String password)
  {
    this.control = control;
    this.visitorToken = visitorToken;
    this.password = password;
  }

  @Override
  public final void run()
  {
    // A run that starts while another check is in progress returns without doing anything.
    if (!this.control.verifying)
    {
      this.control.verifying = true;
      // This single id is both sent to the server and appended to the preference key, giving
      // IsIdentifedOpenApiWeight.
      String[] deviceIds = { "OpenApiWeight" };
      String usertoken = this.control.account;
      int status = ApiClient.authenticate(this.control.context, deviceIds, this.visitorToken, this.password, usertoken);
      // Only 33 goes on, to the authorization dialog; any other answer ends this check.
      if (status != 33)
        this.control.verifying = false;
      switch (status)
      {
      // Any status not listed below, 0 for example, only clears verifying and reports nothing.
      default:
        break;
      case 1:
        // Mode 0 is MODE_PRIVATE. commit writes before returning, here on the worker thread.
        SharedPreferences sharedPreferences = this.control.context.getSharedPreferences("noNetWorkTime", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsIdentifed" + deviceIds[0], true);
        editor.commit();
        this.control.identified = true;
        this.control.observer.msgUserStatus(1);
        break;
      // Marks the control identified without storing the preference flag.
      case 4:
        this.control.identified = true;
        this.control.observer.msgUserStatus(4);
        break;
      case 7:
        this.control.observer.msgUserStatus(7);
        break;
      case 2:
        SharedPreferences sharedPreferences2 = this.control.context.getSharedPreferences("noNetWorkTime", 0);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.putBoolean("IsIdentifed" + deviceIds[0], true);
        editor2.commit();
        // Pulls the account's user data before the observer hears status 2.
        new UserDataSync(this.control.context, this.control.account).sync();
        this.control.identified = true;
        this.control.observer.msgUserStatus(2);
        break;
      case 3:
        SharedPreferences sharedPreferences3 = this.control.context.getSharedPreferences("noNetWorkTime", 0);
        SharedPreferences.Editor editor3 = sharedPreferences3.edit();
        editor3.putBoolean("IsIdentifed" + deviceIds[0], true);
        editor3.commit();
        this.control.identified = true;
        this.control.observer.msgUserStatus(3);
        break;
      case 33:
        // The user still has to grant authorization in a dialog
        Context context = this.control.context;
        // verifying stays true until AuthCancelListener or AuthThread clears it, or
        // AuthDialogThread gets no result.
        new AuthDialogThread(this.control, context, this.visitorToken, this.password).start();
        break;
      case 5:
        this.control.observer.msgUserStatus(5);
        break;
      case 6:
        this.control.observer.msgUserStatus(6);
        break;
      // Status 8 is also what the auth threads report on an exception.
      case 8:
        this.control.observer.msgUserStatus(8);
      }
    }
  }
}
