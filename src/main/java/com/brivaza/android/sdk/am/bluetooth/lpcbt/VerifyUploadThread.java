/*
 * Runs the upload check for the control's user and its device address, colons removed, on a worker
 * thread; this class does not use the result.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class VerifyUploadThread extends Thread {
	final AM3SControl control;

	VerifyUploadThread(AM3SControl control) {
		this.control = control;
	}

	public void run() {
		ActivityDataParser.verifyUpload(this.control.context,
				this.control.user,
				this.control.getDevice().getAddress().replaceAll(":", ""));
	}
}
