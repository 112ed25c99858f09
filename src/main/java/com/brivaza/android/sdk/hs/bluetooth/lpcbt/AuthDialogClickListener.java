/*
 * Starts an AuthThread when the dialog's OK button is pressed. It passes along the context and
 * credentials it was built with, so the network request runs off the thread that delivers the
 * click.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthDialogClickListener
  implements DialogInterface.OnClickListener
{
  /**
   * AuthThread reaches the HS4Control through this field, as dialog.control.
   */
  final AuthDialogThread dialog;
  private final Context context;
  private final String vistorToken;
  private final String pwd;
  private final String usertoken;

  AuthDialogClickListener(AuthDialogThread dialog, Context context, String vistorToken, String pwd, String usertoken)
  {
    this.dialog = dialog;
    this.context = context;
    this.vistorToken = vistorToken;
    this.pwd = pwd;
    this.usertoken = usertoken;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which)
  {
    new AuthThread(this, this.context, this.vistorToken, this.pwd, this.usertoken).start();
  }
}
