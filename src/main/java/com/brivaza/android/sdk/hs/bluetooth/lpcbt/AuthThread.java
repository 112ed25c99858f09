/*
 * Runs after the user accepts the authorization dialog. It gets a token from ApiClient, sends the
 * credentials with it, and passes the returned status to the observer. Statuses 1 to 4 mark the
 * control identified. The verifying flag is cleared on both success and failure, so verification
 * can run again.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthThread extends Thread
{
  final AuthDialogClickListener listener;
  private final Context context;
  private final String visitorToken;
  private final String password;
  private final String usertoken;

  AuthThread(AuthDialogClickListener listener, Context context, String visitorToken, String password, String usertoken)
  {
    this.listener = listener;
    this.context = context;
    this.visitorToken = visitorToken;
    this.password = password;
    this.usertoken = usertoken;
  }

  @Override
  public final void run()
  {
    ApiClient apiClient = new ApiClient(this.context);
    try
    {
      String key = apiClient.getToken();
      // The fixed device id matches the one VerifyRunnable authenticates with.
      int status = ApiClient.send(this.context, this.visitorToken, this.password, this.usertoken, "OpenApiWeight", key);
      this.listener.dialog.control.observer.msgUserStatus(status);
      if (status == 1 || status == 2 || status == 3 || status == 4)
        this.listener.dialog.control.identified = true;
      this.listener.dialog.control.verifying = false;
    }
    catch (Exception e)
    {
      // On any exception, verifying is cleared before status 8 is reported.
      this.listener.dialog.control.verifying = false;
      this.listener.dialog.control.observer.msgUserStatus(8);
    }
  }
}
