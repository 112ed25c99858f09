package com.brivaza.android.sdk.bp.usb;

import android.content.Context;

/**
 * Asks again, after a pause, when the cloud answered 33 (the user's consent is still awaited).
 */
final class AuthorizeRetryThread extends Thread {
	AuthorizeRetryThread(USBControlForBP control, Context context, String userId, String password) {
		super(new AuthorizeRunnable(control, context, userId, password));
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			return;
		}
		super.run();
	}
}
