package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 睡眠数据接收结束
 */
final class EndSleepThread extends Thread {

  final LpcbtCommand command;

  EndSleepThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    // Runs endSleepDatas on this new thread rather than the caller's thread.
    command.callback.endSleepDatas();
  }
}
