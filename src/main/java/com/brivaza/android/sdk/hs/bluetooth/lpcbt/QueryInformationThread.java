/*
 * Calls command.queryInformation on its own thread, so HS4Control.queryInformation returns without
 * waiting.
 */
package com.brivaza.android.sdk.hs.bluetooth.lpcbt;

final class QueryInformationThread extends Thread
{
  final HS4Control control;

  QueryInformationThread(HS4Control control)
  {
    this.control = control;
  }

  @Override
  public final void run()
  {
    this.control.command.queryInformation();
  }
}
