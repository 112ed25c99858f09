/*
 * Click handler for the authorization dialog's OK button. It starts an OpenApiWeightThread with
 * the app id, key and user id it was built with, so the network call runs off the dialog's thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {

	final AuthorizationDialogThread owner;
	private final Context context;
	private final String appId;
	private final String appKey;
	private final String userId;

	DialogPositiveListener(AuthorizationDialogThread dialogThread, Context context, String appId, String appKey, String userId) {
		this.owner = dialogThread;
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.userId = userId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener itself is passed so the new thread can reach the HS3Control through
		// owner.owner.
		new OpenApiWeightThread(this, this.context, this.appId, this.appKey, this.userId).start();
	}

}
