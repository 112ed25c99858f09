/*
 * Thread that runs the owner's uploadHistoryData once, away from the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class HistoryUploadThread extends Thread {

	final HS3Control owner;

	HistoryUploadThread(HS3Control control) {
		this.owner = control;
	}

	@Override
	public void run() {
		this.owner.uploadHistoryData();
	}

}
