/*
 * Handles the OK button of the authorization dialog by starting an OpenApiLoginThread with the
 * stored client id, secret and token. The network login therefore runs off the dialog's thread.
 * The listener passes itself as parent so the login thread can reach the control.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String token;
	final ShowAuthDialogThread parent;

	DialogOkListener(ShowAuthDialogThread parent, Context context, String clientId, String clientSecret,
			String token) {
		this.parent = parent;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new OpenApiLoginThread(this, this.context, this.clientId, this.clientSecret, this.token).start();
	}
}
