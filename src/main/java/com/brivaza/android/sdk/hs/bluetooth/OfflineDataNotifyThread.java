/*
 * Thread that turns the owner's assembledData into a string through changeHS3ByteArray2Json with
 * the label offlineData. It then passes that string to the subject's offline-data notification.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class OfflineDataNotifyThread extends Thread {

	final HS3Control owner;

	OfflineDataNotifyThread(HS3Control control) {
		this.owner = control;
	}

	@Override
	public void run() {
		String offlineHS3Data	=	this.owner.changeHS3ByteArray2Json("offlineData", this.owner.assembledData, false);
		this.owner.hs3Subject.notifyObserveroffLineData(offlineHS3Data);
	}

}
