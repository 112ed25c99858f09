/*
 * Runs the protocol's stopUpdate on a separate thread for HS4Control.stopUpdate.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class StopUpdateThread extends Thread
{
  final HS4Control control;

  StopUpdateThread(HS4Control control)
  {
    this.control = control;
  }

  @Override
  public final void run()
  {
    this.control.command.stopUpdate();
  }
}
