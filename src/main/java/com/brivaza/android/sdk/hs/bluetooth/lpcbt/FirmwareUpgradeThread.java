/*
 * Sends the firmware packet numbered control.packetNumber on its own thread, so queryData returns
 * at once.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class FirmwareUpgradeThread extends Thread
{
  final HS4Control control;

  FirmwareUpgradeThread(HS4Control control)
  {
    this.control = control;
  }

  @Override
  public final void run()
  {
    this.control.command.sendFirmwarePacket(this.control.firmWare, this.control.upGradeDatas, this.control.packetNumber);
  }
}
