/*
 * Handles cancellation of the authentication dialog by posting a message with code 7 to the owning
 * thread's control handler, then calling clearBusy(false) on that control.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final AuthDialogThread owner;

	CancelDialogListener(AuthDialogThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Message msg = new Message();
		msg.what = 7;
		owner.control.handler.sendMessage(msg);
		this.owner.control.clearBusy(false);
	}
}
