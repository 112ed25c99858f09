/*
 * On cancel of the authorization dialog, reports user status 7 to observers and clears the
 * control's busy flag.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ShowAuthDialogThread parent;

	DialogCancelListener(ShowAuthDialogThread parent) {
		this.parent = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.parent.control.hs5Subject.notifyObserverUserStatus(7);
		HS5WiFiControl.setBusy(this.parent.control, false);
	}
}
