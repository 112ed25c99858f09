/*
 * Parses a raw sleep data buffer on a worker thread and hands the result to the AM3S observer. The
 * parser gets the control's context, its user and the device address stripped of colons, e.g.
 * 0A:1B:2C:3D:4E:5F becomes 0A1B2C3D4E5F.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class SleepDataThreadS extends Thread {
	final AM3SControl control;
	private final byte[] data;

	SleepDataThreadS(AM3SControl control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	public void run() {
		BrivazaAM3SObserver observer = this.control.observer;
		Context context = this.control.context;
		String user = this.control.user;
		String mac = this.control.getDevice().getAddress().replaceAll(":", "");
		observer.msgSleepData_AM3s(ActivityDataParser
				.parseSleepData(context, user, mac, this.data));
	}
}
