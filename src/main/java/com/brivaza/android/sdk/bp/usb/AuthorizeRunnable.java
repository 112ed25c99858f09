package com.brivaza.android.sdk.bp.usb;

import android.content.Context;

/**
 * Runs the cloud authorization of the USB monitor off the caller's thread.
 */
final class AuthorizeRunnable implements Runnable {
	AuthorizeRunnable(USBControlForBP control, Context context, String userId, String password) {
		this.control = control;
		this.context = context;
		this.userId = userId;
		this.password = password;
	}

	final USBControlForBP control;
	private final Context context;
	private final String userId;
	private final String password;

	@Override
	public final void run() {
		USBControlForBP.authorize(control, context, userId, password);
	}
}
