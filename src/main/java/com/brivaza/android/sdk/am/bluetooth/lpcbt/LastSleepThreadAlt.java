/*
 * Runs the AM3S protocol's control lastSleepDatas call on a separate thread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastSleepThreadAlt extends Thread
{
	final AM3SProtocol protocol;

	LastSleepThreadAlt(AM3SProtocol protocol) {
		this.protocol = protocol;
	}

	public final void run() {
		this.protocol.control.lastSleepDatas();
	}
}
