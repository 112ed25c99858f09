/*
 * Sends the account, secret and user key to the open API as "OpenApiActivity" with a freshly
 * fetched token and updates the AM3S control from the returned code. Unlike the AM3 path, no
 * status thread is started and no time is sent.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthOpenThreadS extends Thread {
	private final Context context;
	private final String account;
	private final String secret;
	private final String userKey;
	final AuthOkListenerS listener;

	AuthOpenThreadS(AuthOkListenerS paramAuthOkListenerS, Context paramContext,
			String paramString1, String paramString2, String paramString3) {
		this.listener = paramAuthOkListenerS;
		this.context = paramContext;
		this.account = paramString1;
		this.secret = paramString2;
		this.userKey = paramString3;
	}

	public void run() {
		int i = -1;
		ApiClient api = new ApiClient(this.context);
		try {
			String token = api.getToken();
			i = ApiClient.send(this.context, this.account, this.secret,
					this.userKey, "OpenApiActivity", token);
			// Codes 1 to 4 count as success and mark the control authenticated; 0, -1 or anything
			// else leaves it as it was.
			if ((i == 1) || (i == 2) || (i == 3) || (i == 4)) {
				AM3SControl.markAuthenticated(this.listener.dialogThread.control, true);
			}
			// Called after each send that returns, on success or not; a thrown exception skips it
			// and reports status 8.
			AM3SControl.clearIdentifying(this.listener.dialogThread.control, false);
		} catch (Exception localException) {
			this.listener.dialogThread.control.observer
					.msgUserStatus_AM3s(8);
		}

	}
}
