/*
 * Starts authentication of an AM3S control with an account and secret, but only while the
 * control's isIdentifying flag is false; otherwise run returns without doing anything.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LoginRunnableS implements Runnable {
	final AM3SControl control;
	private final String account;
	private final String secret;

	LoginRunnableS(AM3SControl paramAM3SControl, String paramString1,
			String paramString2) {
		this.control = paramAM3SControl;
		this.account = paramString1;
		this.secret = paramString2;
	}

	public void run() {
		if (!this.control.isIdentifying) {
			AM3SControl.authenticate(this.control, this.account, this.secret);
		}
	}
}
