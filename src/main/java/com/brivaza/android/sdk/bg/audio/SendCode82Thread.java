/*
 * Sends bytes 0 and 82 through the control's driver on a separate thread.
 */
package com.brivaza.android.sdk.bg.audio;

final class SendCode82Thread extends Thread {

	final BG1Control control;

	SendCode82Thread(BG1Control control) {
		this.control=control;
	}

	@Override
	public final void run() {
		control.newDriver.sendControl((byte)0, (byte)82);
	}
}
