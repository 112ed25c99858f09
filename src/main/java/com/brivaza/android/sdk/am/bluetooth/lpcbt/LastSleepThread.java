package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 最后一个睡眠数据
 */
final class LastSleepThread extends Thread {

  final LpcbtCommand command;

  LastSleepThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    // Runs lastSleepDatas on this new thread rather than the caller's thread.
    command.callback.lastSleepDatas();
  }
}
