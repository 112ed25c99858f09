/*
 * Runnable that, when run, hands its two stored strings to HS3Control.handleAuthentication, but
 * only if the owner is not already identifying.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class AuthTask implements Runnable {

	final HS3Control owner;
	private final String firstArg;
	private final String secondArg;

	AuthTask(HS3Control control, String first, String second) {
		this.owner = control;
		this.firstArg = first;
		this.secondArg = second;
	}

	@Override
	public void run() {
		if (!this.owner.identifying){
			HS3Control.handleAuthentication(this.owner, this.firstArg, this.secondArg);
		}
	}

}
