package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

/**
 * Posts code 7 when the authorization dialog is cancelled instead of confirmed.
 */
final class AuthDialogCancelListener implements DialogInterface.OnCancelListener {

	AuthDialogCancelListener(AuthInfoDialogThread authInfoDialogThread) {
		owner = authInfoDialogThread;
	}

	final AuthInfoDialogThread owner;

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		owner.owner.busy = false;
		Message message = new Message();
		message.what = 7;
		owner.owner.handler.sendMessage(message);
	}
}
