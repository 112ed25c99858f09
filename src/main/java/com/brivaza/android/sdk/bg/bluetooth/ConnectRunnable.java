/*
 * Starts API verification with the stored context and credentials, but only when the control is
 * not busy; otherwise run does nothing.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;

final class ConnectRunnable implements Runnable {
	private final String clientId;
	private final String clientSecret;

	ConnectRunnable(BG5Control bg5control, Context context, String clId,
			String clSec) {
		control = bg5control;
		this.context = context;
		clientId = clId;
		clientSecret = clSec;
	}

	final BG5Control control;
	private final Context context;

	@Override
	public final void run() {
		if (!control.busy) {
			control.verifyApi(context, clientId, clientSecret);
		}
	}
}
