/*
 * Runs endSleepDatas on a new thread, through the AM3SProtocol's control when built with a
 * protocol and otherwise through the LpcbtCommand callback. Each constructor leaves the other
 * field null.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 睡眠数据接收结束
 */
final class EndSleepThread extends Thread {

  final LpcbtCommand command;

	final AM3SProtocol protocol;

  EndSleepThread(LpcbtCommand command) {
    this.command = command;
    this.protocol = null;
  }

	EndSleepThread(AM3SProtocol protocol) {
		this.protocol = protocol;
		this.command = null;
	}

  @Override
  public final void run() {
    if (protocol != null) {
		this.protocol.control.endSleepDatas();
      return;
    }
    command.callback.endSleepDatas();
  }
}
