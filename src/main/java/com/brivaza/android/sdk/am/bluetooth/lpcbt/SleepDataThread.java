/*
 * Parses a raw sleep data buffer on a worker thread and passes the result to the AM3 observer. The
 * parser gets the control's context, its device id and the device address with colons removed, so
 * AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class SleepDataThread extends Thread {
	final AM3Control control;
	private final byte[] data;

	SleepDataThread(AM3Control control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	public void run() {
		BrivazaAM3Observer observer = this.control.observer;
		Context context = this.control.context;
		String deviceId = this.control.deviceId;
		String mac = this.control.getDevice().getAddress().replaceAll(":", "");
		observer.msgSleepData_AM3(ActivityDataParser
				.parseSleepData(context, deviceId, mac, this.data));
	}
}
