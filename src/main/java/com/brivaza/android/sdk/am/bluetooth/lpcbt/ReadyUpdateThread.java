/*
 * Calls readyUpdate on its own thread: on the LpcbtCommand's callback when command is set,
 * otherwise on the protocol's control, the case onReceive uses for 0xD2.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {
private final AM3SProtocol owner;

	final LpcbtCommand command;

ReadyUpdateThread(final AM3SProtocol owner) {
    super();
    this.owner = owner;
    this.command = null;
}

	ReadyUpdateThread(LpcbtCommand commandFrame) {
		super();
		this.command = commandFrame;
		this.owner = null;
	}

public final void run() {
    if (command != null) {
		this.command.callback.readyUpdate();
        return;
    }
    owner.control.readyUpdate();
}
}
