/*
 * Builds the firmware upgrade packet off the caller's thread from the owner's firmware data and
 * queryId.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

final class FirmwareUpdateThread extends Thread
{
  final PO3Control owner;

  FirmwareUpdateThread(PO3Control control)
  {
    super();
    this.owner = control;
  }

  public final void run() {
    this.owner.commander.buildPacket(this.owner.firmWare, this.owner.upGradeDatas, this.owner.queryId);
  }
}
