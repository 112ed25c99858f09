/*
 * Forwards the upload status from SpO2UploadThread to the observer on its own thread, reaching
 * PO3Control through the dialog listener and the dialog thread.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class StatusNotifyThread extends Thread
{
  final SpO2UploadThread parent;
  private final int status;
  
  StatusNotifyThread(SpO2UploadThread parent, int status)
  {
    this.parent = parent;
    this.status = status;
  }
  
  @Override
  public final void run()
  {
    this.parent.parent.parent.control.observer.msgUserStatus(this.status);
  }
}
