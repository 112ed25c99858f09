/*
 * Reports status 7 to the control's observer when the authorization dialog is cancelled, and
 * clears the verifying flag so that a later check can start.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener
{
  final AuthDialogThread dialog;

  AuthCancelListener(AuthDialogThread dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.dialog.control.observer.msgUserStatus(7);
    this.dialog.control.verifying = false;
  }
}
