/*
 * Runs the protocol's upDateReturn on its own thread for HS4Control.upDateReturn.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class UpgradeReturnThread extends Thread
{
  final HS4Control control;

  UpgradeReturnThread(HS4Control control)
  {
    this.control = control;
  }

  @Override
  public final void run()
  {
    this.control.command.upDateReturn();
  }
}
