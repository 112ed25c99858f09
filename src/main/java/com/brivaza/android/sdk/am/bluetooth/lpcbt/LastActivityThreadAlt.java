package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastActivityThreadAlt extends Thread
{
	final AM3Protocol protocol;

	LastActivityThreadAlt(AM3Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * This makes the same call as LastActivityThread: lastActivityDatas, run on a separate thread.
	 */
	public final void run() {
		this.protocol.control.lastActivityDatas();
	}
}
