package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class EndSleepThread extends Thread
{
	final AM3Protocol protocol;

	EndSleepThread(AM3Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * Runs endSleepDatas here so the thread that starts this one does not wait.
	 */
	public final void run() {
		this.protocol.control.endSleepDatas();
	}
}
