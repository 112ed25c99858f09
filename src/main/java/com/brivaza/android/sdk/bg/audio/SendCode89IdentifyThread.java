/*
 * Sends bytes 0 and 89 through the control's driver and waits one second. It then marks a code as
 * required if identification_new() returns true, without first checking codeRequired.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class SendCode89IdentifyThread extends Thread {

	final BG1Control control;

	SendCode89IdentifyThread(BG1Control control) {
		this.control=control;
	}

	@Override
	public final void run() {
		control.newDriver.sendControl((byte)0, (byte)89);
		
		SystemClock.sleep(1000L);
		
		if (control.identification_new()) {
			BG1Control.setCodeRequired(control, true);
		}
	}
}
