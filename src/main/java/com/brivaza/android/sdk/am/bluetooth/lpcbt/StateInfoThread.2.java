package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StateInfoThread extends Thread
{
	final AM3Protocol protocol;

	StateInfoThread(AM3Protocol protocol) {
		this.protocol = protocol;
	}

	public final void run() {
		// protocol.received is read when run executes, not when the thread is built.
		this.protocol.control.getStateInfo(AM3Protocol.access$3700(this.protocol, this.protocol.received));
	}
}
