package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastSleepThread extends Thread
{
	final AM3Protocol protocol;

	LastSleepThread(AM3Protocol protocol) {
		super();
		this.protocol = protocol;
	}

	/**
	 * Runs lastSleepDatas on its own thread. LastSleepThreadAlt makes the identical call.
	 */
	public final void run() {
		this.protocol.control.lastSleepDatas();
	}
}
