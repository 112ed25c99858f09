/*
 * Answers the dialog's OK button by starting an AuthRequestThread with the stored credentials and
 * token, so the request runs off the thread that delivers the click. The request thread reaches
 * the control through authInfoThread.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;

final class AuthRetryClickListener implements DialogInterface.OnClickListener {

	final AuthInfoDialogThread authInfoThread;

	private final String clientId; 
	private final String clientSecret; 
	private final String token;


	AuthRetryClickListener(AuthInfoDialogThread authInfoThread, final String clientId, final String clientSecret, final String token) {
		this.authInfoThread=authInfoThread;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}


	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		AuthRequestThread authRequestThread = new AuthRequestThread(this, clientId, clientSecret, token);
		authRequestThread.start();
	}

}
