/*
 * Responds to OK in the AM3 authorization dialog by starting an AuthOpenThread with the account,
 * secret and user key. The network work then runs off the thread that delivers the dialog's
 * clicks.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;
import android.content.DialogInterface;

final class AuthOkListener implements DialogInterface.OnClickListener {
	private final String account;
	private final String secret;
	final AuthDialogThread dialogThread;
	private final String userKey;
	private final Context context;

	AuthOkListener(AuthDialogThread dialogThread,Context context, String account,
			String secret, String userKey) {
		this.dialogThread = dialogThread;
		this.context = context;
		this.account = account;
		this.secret = secret;
		this.userKey = userKey;
	}

	/**
	 * A new thread is started on each click, and the dialog thread is passed on so the worker can
	 * reach its control.
	 */
	public void onClick(DialogInterface dialog, int which) {
		new AuthOpenThread(this,this.context, this.account, this.secret, this.userKey)
				.start();
	}
}
