/*
 * Hands a key block to a deciphering callback on its own thread; depending on the constructor,
 * exactly one of owner and command is non-null.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class DecipheringThread extends Thread {

	private final AM3SProtocol owner;
	private final byte[] data;
	
	final LpcbtCommand command;

	DecipheringThread(final AM3SProtocol owner, final byte[] data) {
		super();
		this.owner = owner;
		this.command = null;
		this.data = data;
	}
	
	DecipheringThread(LpcbtCommand command, byte[] data) {
		super();
		this.command = command;
		this.owner = null;
		this.data = data;
	}

	@Override
	public final void run() {
		// A null owner means the LpcbtCommand constructor was used, so that command's callback
		// receives the data.
		if (owner == null) {
			this.command.callback.deciphering(this.data);
			return;
		}
		owner.control.deciphering(this.data);
	}
}
