package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class ActivityDataThread extends Thread {
	final AM3Control control;
	private final byte[] data;

	final LpcbtCommand owner;

	ActivityDataThread(AM3Control control, byte[] data) {
		this.control = control;
		this.data = data;
		this.owner = null;
	}

	ActivityDataThread(LpcbtCommand cmdRef) { super(); this.owner = cmdRef; this.control = null; this.data = null; }

	/**
	 * The address loses its colons before parsing, e.g. 00:11:22:33:44:55 becomes 001122334455.
	 * Made with an LpcbtCommand, it starts the activity sync instead.
	 */
	public void run() {
		if (owner != null) {
			this.owner.callback.startActivityDatas();
			return;
		}
		control.observer.msgActivityData_AM3(ActivityDataParser.parseActivityData(control.context,
				control.deviceId, AM3Control.userId, control.getDevice()
						.getAddress().replaceAll(":", ""), this.data));
	}
}
