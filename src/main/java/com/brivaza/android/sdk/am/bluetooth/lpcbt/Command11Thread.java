/*
 * Sends opcode 11 on its own thread after onReceive acknowledges a reply with id 11.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class Command11Thread extends Thread {
	private final AM3SProtocol owner;

	Command11Thread(final AM3SProtocol owner) {
		super();
		this.owner = owner;
	}

	public final void run() {
		super.run();
		owner.sendOpcode((byte) 11);
	}
}
