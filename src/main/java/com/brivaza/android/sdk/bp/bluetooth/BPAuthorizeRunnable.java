/*
 * Starts device authorization through BPControl.authorizeDevice unless control.clientBusy is set.
 * The dialog's OK and cancel listeners clear that flag, so a later run can authorize again.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;

final class BPAuthorizeRunnable implements Runnable {
	BPAuthorizeRunnable(BPControl bpControl, Context context, String clientID,
			String clientSecret) {

		this.control = bpControl;
		this.context = context;
		this.clientId = clientID;
		this.clientSecret = clientSecret;
	}

	final BPControl control;
	private final Context context;
	private final String clientId;
	private final String clientSecret;

	@Override
	public final void run() {
		if (!control.clientBusy) {
			BPControl.authorizeDevice(control, context, clientId, clientSecret);
		}
	}
}
