/*
 * Thread that reports user status 3 to the owner's subject, off the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class UserStatus3Thread extends Thread {

	final HS3Control owner;

	UserStatus3Thread(HS3Control control) {
		this.owner = control;
	}

	@Override
	public void run() {
		this.owner.hs3Subject.notifyObserverUserStatus(3);
	}

}
