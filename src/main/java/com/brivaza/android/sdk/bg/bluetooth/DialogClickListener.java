/*
 * Handles the OK button of the authorization dialog by starting an AuthRequestThread with the
 * credentials and token it was given, so the request runs on its own thread.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	DialogClickListener(AuthDialogThread authdialogthread, String s, String s1,
			String s2) {
		owner = authdialogthread;
		clientId = s;
		clientSecret = s1;
		token = s2;
	}

	final AuthDialogThread owner;
	private final String clientId;
	private final String clientSecret;
	private final String token;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new AuthRequestThread(this, clientId, clientSecret, token).start();
	}
}
