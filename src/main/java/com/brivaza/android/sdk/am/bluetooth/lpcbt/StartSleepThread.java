package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 开始接收睡眠数据
 */
final class StartSleepThread extends Thread {

  final LpcbtCommand command;

  StartSleepThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    // Runs startSleepDatas on this new thread rather than the caller's thread.
    command.callback.startSleepDatas();
  }
}
