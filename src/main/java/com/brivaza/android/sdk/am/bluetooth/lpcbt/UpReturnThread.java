/*
 * On a new thread, hands the payload of command.lastResponse, read when run executes, to the
 * callback's upReturn.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 返回升级
 */
final class UpReturnThread extends Thread {

  final LpcbtCommand command;

  UpReturnThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    command.callback.upReturn(LpcbtCommand.responsePayload(command, command.lastResponse));
  }
}
