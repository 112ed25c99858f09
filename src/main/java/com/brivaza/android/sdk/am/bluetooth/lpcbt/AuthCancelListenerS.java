/*
 * Handles a cancelled AM3S authorization dialog by sending status code 7 to the AM3S observer,
 * then calling clearIdentifying with false on the dialog thread's control.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.DialogInterface;

final class AuthCancelListenerS implements DialogInterface.OnCancelListener {
	final AuthDialogThreadS dialogThread;

	AuthCancelListenerS(AuthDialogThreadS paramAuthDialogThreadS) {
		this.dialogThread = paramAuthDialogThreadS;
	}

	public void onCancel(DialogInterface paramDialogInterface) {
		this.dialogThread.control.observer.msgUserStatus_AM3s(7);
		AM3SControl.clearIdentifying(this.dialogThread.control, false);
	}
}
