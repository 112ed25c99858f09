/*
 * Sends bytes 0 and 51 through the control's driver, then sleeps 100 ms before the thread ends.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class SendCode51Thread extends Thread {

	final BG1Control control;

	SendCode51Thread(BG1Control control) {
		this.control=control;
	}

	@Override
	public final void run() {
		control.newDriver.sendControl((byte)0, (byte)51);
		SystemClock.sleep(100L);
	}

}
