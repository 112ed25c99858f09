/*
 * Thread whose only job is to call HS3Control.syncTime on its owner, off the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class CoreTaskThread extends Thread {

	final HS3Control owner;

	CoreTaskThread(HS3Control control) {
		this.owner = control;
	}

	@Override
	public void run() {
		HS3Control.syncTime(this.owner);
	}

}
