/*
 * When the authorization dialog is cancelled, posts message code 7 to the control's handler and
 * then clears the verifying state through BG1Control.setVerifying.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.DialogInterface;
import android.os.Message;

final class AuthCancelListener implements DialogInterface.OnCancelListener {

	final AuthInfoDialogThread authInfoThread;

	AuthCancelListener(AuthInfoDialogThread authInfoThread) {
		this.authInfoThread=authInfoThread;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
		Message reason = new Message();
		reason.what = 7;
		authInfoThread.control.handler.sendMessage(reason);
		BG1Control.setVerifying(authInfoThread.control, false);
	}
}
