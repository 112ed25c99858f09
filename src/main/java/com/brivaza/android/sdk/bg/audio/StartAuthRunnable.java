package com.brivaza.android.sdk.bg.audio;

import android.content.Context;

/**
 * Starts the authorization flow with the stored context and credentials, and does nothing while
 * the control's verifying flag is set.
 */
final class StartAuthRunnable implements Runnable {
	
	final BG1Control control;
	
	private final Context context;
	private final String clientId; 
	private final String clientSecret; 
	
	StartAuthRunnable(BG1Control control, final Context context, final String clientId, final String clientSecret) {
		this.control=control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
	
	@Override
	public final void run() {
		if (!control.verifying) {
			BG1Control.startAuthFlow(control, context, clientId, clientSecret);
		}
	}
}
