package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 最后一个活动数据
 */
final class LastActivityThread extends Thread {

  final LpcbtCommand command;

  LastActivityThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    // Runs lastActivityDatas on this new thread rather than the caller's thread.
    command.callback.lastActivityDatas();
  }
}
