/*
 * On dialog cancel, reports user status 7 to the HS3Control's subject, then calls
 * finishIdentifying with false. The control is reached through the dialog thread's owner.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final AuthorizationDialogThread owner;

	DialogCancelListener(AuthorizationDialogThread dialogThread) {
		this.owner = dialogThread;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.owner.hs3Subject.notifyObserverUserStatus(7);
		HS3Control.finishIdentifying(this.owner.owner, false);
	}

}
