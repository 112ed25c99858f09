package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;

final class VerifyThread extends Thread {
	final BG5Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	VerifyThread(BG5Control control, String clientId, String clientSecret, Context context) {
		this.control = control;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	@Override
	public final void run() {
		control.verifyApi(context, clientId, clientSecret);
	}
}
