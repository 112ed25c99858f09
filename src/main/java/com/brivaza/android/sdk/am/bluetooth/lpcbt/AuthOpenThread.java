/*
 * Sends the account, secret and user key to the open API as "OpenApiActivity", using a token
 * fetched first, then acts on the returned code for the AM3 control. The code always goes to
 * AuthStatusThread, and success also marks the control identified and sends it the current time.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthOpenThread extends Thread {
	private final String account;
	private final String secret;
	private final String userKey;
	final AuthOkListener listener;
	private final Context context;

	AuthOpenThread(AuthOkListener listener,Context context, String account,
			String secret, String userKey) {
		this.listener = listener;
		this.context = context;
		this.account = account;
		this.secret = secret;
		this.userKey = userKey;
	}

	public void run() {
		int retValue = -1;
		ApiClient api = new ApiClient(this.context);
		try {
			String token = api.getToken();
			retValue = ApiClient.send(this.context, this.account, this.secret,
					this.userKey, "OpenApiActivity", token);
			new AuthStatusThread(this, retValue).start();
			// Codes 1, 2 and 3 count as success; any other, for example 4, skips both marking and
			// the time update.
			if ((retValue == 1) || (retValue == 2) || (retValue == 3)) {
				AM3Control.markIdentified(this.listener.dialogThread.control, true);
				this.listener.dialogThread.control.sendCurrentTime();
			}
			// Runs after each send that returns, whatever the code; an exception skips it and
			// reports status 8 instead.
			AM3Control.markIdentifyDone(this.listener.dialogThread.control, false);
		} catch (Exception e) {
			this.listener.dialogThread.control.observer.msgUserStatus_AM3(8);
		}
	}
}
