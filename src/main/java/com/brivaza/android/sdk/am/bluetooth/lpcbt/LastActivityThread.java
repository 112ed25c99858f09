/*
 * Runs lastActivityDatas on a new thread, through the AM3SProtocol's control when built with a
 * protocol and otherwise through the LpcbtCommand callback. Each constructor leaves the other
 * field null.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 最后一个活动数据
 */
final class LastActivityThread extends Thread {

  final LpcbtCommand command;

	final AM3SProtocol protocol;

  LastActivityThread(LpcbtCommand command) {
    this.command = command;
    this.protocol = null;
  }

	LastActivityThread(AM3SProtocol protocol) {
		this.protocol = protocol;
		this.command = null;
	}

  @Override
  public final void run() {
    if (protocol != null) {
		this.protocol.control.lastActivityDatas();
      return;
    }
    command.callback.lastActivityDatas();
  }
}
