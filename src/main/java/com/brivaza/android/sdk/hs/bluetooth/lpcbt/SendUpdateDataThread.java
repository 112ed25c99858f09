/*
 * Sends the updateData bytes that readyUpdate prepared through the protocol, on a separate thread.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class SendUpdateDataThread extends Thread
{
  final HS4Control control;

  SendUpdateDataThread(HS4Control control)
  {
    this.control = control;
  }

  @Override
  public final void run()
  {
    this.control.command.sendUpdateData(this.control.updateData);
  }
}
