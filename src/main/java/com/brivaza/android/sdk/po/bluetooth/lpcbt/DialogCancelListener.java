/*
 * When the authorization dialog is cancelled, reports user status 7 to the observer and clears the
 * control's connecting flag, the same flag SpO2UploadThread clears after an upload.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final HistoryDialogThread parent;

  DialogCancelListener(HistoryDialogThread parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.parent.control.observer.msgUserStatus(7);
    this.parent.control.connecting = false;
  }
}
