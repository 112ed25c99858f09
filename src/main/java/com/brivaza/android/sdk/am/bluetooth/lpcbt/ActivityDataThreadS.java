package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class ActivityDataThreadS extends Thread {
	final AM3SControl control;
	private final byte[] data;

	ActivityDataThreadS(AM3SControl paramAM3SControl,
			byte[] paramArrayOfByte) {
		this.control = paramAM3SControl;
		this.data = paramArrayOfByte;
	}

	public void run() {
		// userId comes from AM3Control's static field, shared with the AM3 path. The address is
		// passed without colons.
		control.observer.msgActivityData_AM3s(ActivityDataParser.parseActivityData(control.context,
				control.account, AM3Control.userId, control.getDevice()
						.getAddress().replaceAll(":", ""), this.data));
	}
}
