/*
 * Handles a cancelled AM3 authorization dialog by sending status code 7 to the AM3 observer, then
 * calling markIdentifyDone with false on the dialog thread's control.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthCancelListener implements DialogInterface.OnCancelListener {
	final AuthDialogThread dialogThread;

	AuthCancelListener(AuthDialogThread dialogThread) {
		this.dialogThread = dialogThread;
	}

	public void onCancel(DialogInterface dialog) {
		this.dialogThread.control.observer.msgUserStatus_AM3(7);
		AM3Control.markIdentifyDone(this.dialogThread.control, false);
	}
}
