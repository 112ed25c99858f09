/*
 * Runs lastSleepDatas on a new thread, through the AM3SProtocol's control when built with a
 * protocol and otherwise through the LpcbtCommand callback. Each constructor leaves the other
 * field null.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 最后一个睡眠数据
 */
final class LastSleepThread extends Thread {

  final LpcbtCommand command;

	final AM3SProtocol protocol;

  LastSleepThread(LpcbtCommand command) {
    this.command = command;
    this.protocol = null;
  }

	LastSleepThread(AM3SProtocol protocol) {
		this.protocol = protocol;
		this.command = null;
	}

  @Override
  public final void run() {
    if (protocol != null) {
		this.protocol.control.lastSleepDatas();
      return;
    }
    command.callback.lastSleepDatas();
  }
}
