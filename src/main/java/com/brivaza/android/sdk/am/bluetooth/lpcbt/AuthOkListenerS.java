/*
 * Responds to OK in the AM3S authorization dialog by starting an AuthOpenThreadS, so the open API
 * call runs on a separate thread rather than the one that delivers the dialog callbacks.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthOkListenerS implements DialogInterface.OnClickListener {
	private final Context context;
	private final String account;
	private final String secret;
	final AuthDialogThreadS dialogThread;
	private final String userKey;

	/**
	 * The three strings are, in order, the account, the secret and the user key; they are passed
	 * on to AuthOpenThreadS in the same order.
	 */
	AuthOkListenerS(AuthDialogThreadS paramAuthDialogThreadS,
			Context paramContext, String paramString1, String paramString2,
			String paramString3) {
		this.dialogThread = paramAuthDialogThreadS;
		this.context = paramContext;
		this.account = paramString1;
		this.secret = paramString2;
		this.userKey = paramString3;
	}

	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		new AuthOpenThreadS(this, this.context, this.account, this.secret,
				this.userKey).start();
	}
}
