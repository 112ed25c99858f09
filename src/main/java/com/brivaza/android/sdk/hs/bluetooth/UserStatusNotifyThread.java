/*
 * Thread that passes a given status to the HS3Control's subject. It reaches the control from
 * OpenApiWeightThread through the listener and dialog-thread owners.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class UserStatusNotifyThread extends Thread {

	final OpenApiWeightThread owner;
	private final int status;

	UserStatusNotifyThread(OpenApiWeightThread weightThread, int status) {
		this.owner = weightThread;
		this.status = status;
	}

	@Override
	public void run() {
		this.owner.owner.owner.owner.hs3Subject.notifyObserverUserStatus(this.status);
	}

}
