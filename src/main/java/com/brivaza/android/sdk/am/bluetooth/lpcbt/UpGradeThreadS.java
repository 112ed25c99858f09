/*
 * Builds the firmware upgrade packet on a worker thread from the control's firmWare, upGradeDatas
 * and queryDataCode.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class UpGradeThreadS extends Thread {
	final AM3SControl control;

	UpGradeThreadS(AM3SControl auth) {
		this.control = auth;
	}

	public void run() {
		this.control.getLcbtCommand().buildPacket(this.control.firmWare,
				this.control.upGradeDatas, this.control.queryDataCode);
	}
}
