/*
 * Thread that reports user status 4 to the owner's subject, off the caller's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class UserStatus4Thread extends Thread {

	final HS3Control owner;

	UserStatus4Thread(HS3Control control) {
		this.owner = control;
	}

	@Override
	public void run() {
		this.owner.hs3Subject.notifyObserverUserStatus(4);
	}

}
