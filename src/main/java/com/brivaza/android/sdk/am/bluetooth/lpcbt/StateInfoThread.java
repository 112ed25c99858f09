package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 状态信息返回
 */
final class StateInfoThread extends Thread {

  final LpcbtCommand command;

  StateInfoThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    // Reads lastResponse when the thread runs, not when it is created, so a later reply can
    // replace it.
    command.callback.getStateInfo(command.parse(command.lastResponse));
  }
}
