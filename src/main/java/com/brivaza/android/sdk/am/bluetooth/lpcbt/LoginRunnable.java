/*
 * Starts user verification for an AM3 control with an account and secret, but only when the
 * control's identifying flag is false; otherwise run does nothing.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class LoginRunnable implements Runnable
{
	private final String account;
	private final String secret;
	final AM3Control control;

	LoginRunnable(AM3Control paramAM3SControl, String paramString1, String paramString2) {
		this.control = paramAM3SControl; this.account = paramString1; this.secret = paramString2;
	}

	public final void run() {
		if (!this.control.identifying)
			AM3Control.verifyUser(this.control, this.account, this.secret);
	}
}
