package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class ActivityDataThread extends Thread {
	final AM3Control control;
	private final byte[] data;

	ActivityDataThread(AM3Control paramAM3SControl, byte[] paramArrayOfByte) {
		this.control = paramAM3SControl;
		this.data = paramArrayOfByte;
	}

	/**
	 * The address loses its colons before parsing, e.g. 00:11:22:33:44:55 becomes 001122334455.
	 */
	public void run() {
		control.observer.msgActivityData_AM3(ActivityDataParser.parseActivityData(control.context,
				control.account, AM3Control.userId, control.getDevice()
						.getAddress().replaceAll(":", ""), this.data));
	}
}
