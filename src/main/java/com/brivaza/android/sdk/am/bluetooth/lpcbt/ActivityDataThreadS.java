package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class ActivityDataThreadS extends Thread {
	final AM3SControl control;
	private final byte[] data;

	ActivityDataThreadS(AM3SControl control,
			byte[] data) {
		this.control = control;
		this.data = data;
	}

	public void run() {
		// userId comes from AM3SControl's static field. The address is
		// passed without colons.
		control.observer.msgActivityData_AM3s(ActivityDataParser.parseActivityData(control.context,
				control.user, AM3SControl.userId, control.getDevice()
						.getAddress().replaceAll(":", ""), this.data));
	}
}
