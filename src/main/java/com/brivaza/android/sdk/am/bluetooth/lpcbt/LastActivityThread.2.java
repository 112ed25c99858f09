package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastActivityThread extends Thread
{
	final AM3Protocol protocol;

	LastActivityThread(AM3Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * Calls lastActivityDatas on the protocol's control from its own thread.
	 */
	public final void run() {
		this.protocol.control.lastActivityDatas();
	}
}
