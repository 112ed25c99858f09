package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StartSleepThread extends Thread
{
	final AM3Protocol protocol;

	StartSleepThread(AM3Protocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * Runs startSleepDatas here so the thread that starts this one does not wait.
	 */
	public final void run() {
		this.protocol.control.startSleepDatas();
	}
}
