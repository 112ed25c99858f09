/*
 * Handles the OK button of the dialog built in HistoryDialogThread by starting an SpO2UploadThread
 * with the context, address, password and user id captured when the dialog was made.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class DialogOkListener
  implements DialogInterface.OnClickListener
{
  final HistoryDialogThread parent;
  private final String address;
  private final Context context;
  private final String password;
  private final String userId;
  
  DialogOkListener(HistoryDialogThread parent, Context context, String address, String password, String userId)
  {
    this.parent = parent;
    this.context = context;
    this.address = address;
    this.password = password;
    this.userId = userId;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The upload runs on its own thread, so onClick returns at once and the dialog's looper is not
    // held up by the network call.
    new SpO2UploadThread(this, this.context, this.address, this.password, this.userId).start();
  }
}
