/*
 * Handles the user cancelling the authorization dialog. It clears the control's clientBusy flag so
 * authorization may start again, then posts message code 7 to the control's handler.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class BPAuthorizationCancelListener implements
DialogInterface.OnCancelListener {
	
	BPAuthorizationCancelListener(BPAuthorizationDialogThread bpAuthThread) {

		owner = bpAuthThread;
	}

	final BPAuthorizationDialogThread owner;

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		owner.control.clientBusy = false;
		Message message = new Message();
		message.what = 7;
		owner.control.handler.sendMessage(message);
	}
}
