/*
 * Runs the LpcbtCommand callback's lastActivityDatas on a separate thread when started.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 最后一个活动数据
 */
final class LastActivityAltThread extends Thread {

  final LpcbtCommand command;

  LastActivityAltThread(LpcbtCommand command) {
    this.command = command;
  }

  @Override
  public final void run() {
    command.callback.lastActivityDatas();
  }
}
