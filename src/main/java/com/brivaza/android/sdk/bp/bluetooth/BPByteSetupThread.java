/*
 * Once started, hands its command byte to control.commBlueTooth.sendAck and ends; nothing else is
 * sent or returned.
 */
package com.brivaza.android.sdk.bp.bluetooth;

final class BPByteSetupThread extends Thread {
	BPByteSetupThread(BPControl bpControl, byte command) {

		this.control = bpControl;
		this.command = command;
	}

	final BPControl control;
	private final byte command;

	@Override
	public final void run() {
		control.commBlueTooth.sendAck(command);
	}
}
