/*
 * Runs the LpcbtCommand callback's endActivityDatas on a separate thread when started.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 活动数据接收结束
 */
final class EndActivityThread extends Thread {

  final LpcbtCommand command;

  EndActivityThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    command.callback.endActivityDatas();
  }
}
