/*
 * On a new thread, passes the payload of the latest response to getStateInfo. The payload comes
 * from AM3SProtocol.received when built with a protocol, otherwise from command.lastResponse
 * through LpcbtCommand.responsePayload, and it is read when run executes, not at construction.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * 状态信息返回
 */
final class StateInfoThread extends Thread {

  final LpcbtCommand command;

	final AM3SProtocol protocol;

  StateInfoThread(LpcbtCommand command) {
    this.command = command;
    this.protocol = null;
  }

	StateInfoThread(AM3SProtocol protocol) {
		this.protocol = protocol;
		this.command = null;
	}

  @Override
  public final void run() {
    if (protocol != null) {
		this.protocol.control.getStateInfo(AM3SProtocol.payloadOf(this.protocol.received));
      return;
    }
    command.callback.getStateInfo(LpcbtCommand.responsePayload(command, command.lastResponse));
  }
}
