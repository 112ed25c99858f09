/*
 * Runs the AM3S protocol's control lastActivityDatas call on a separate thread.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LastActivityThreadAlt extends Thread
{
	final AM3SProtocol protocol;

	LastActivityThreadAlt(AM3SProtocol protocol) {
		this.protocol = protocol;
	}

	public final void run() {
		this.protocol.control.lastActivityDatas();
	}
}
