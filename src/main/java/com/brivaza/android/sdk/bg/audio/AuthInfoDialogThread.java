/*
 * Fetches authorization details on a background thread and shows them in an AlertDialog that runs
 * on a Looper owned by this thread. The OK button hands off to AuthRetryClickListener, which
 * starts AuthRequestThread, and cancelling goes through AuthCancelListener. If the fetch throws,
 * message code 8 is posted and the flow ends without a dialog.
 */
package com.brivaza.android.sdk.bg.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthInfoDialogThread extends Thread {

	final BG1Control control;

	private final String clientId; 
	private final String clientSecret; 
	private final Context context;

	AuthInfoDialogThread(BG1Control control, final String clientId, final String clientSecret, final Context context) {
		this.control=control;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	@Override
	public final void run() {
		AuthResult result = null;
		final String token = control.appKey;
		// Starts empty so that, with no entries, the dialog shows only the result message followed
		// by the heading.
		String message = "";
		final ApiClient openAPI = new ApiClient(control.context);  

		try {
			result = openAPI.getAuthorization(clientId, clientSecret);
			ArrayList entry = result.getEntries();
			if (entry != null && entry.size() > 0) {
				AuthEntry entity;
				for (int j = 0; j < entry.size(); j++) {
					entity = (AuthEntry) entry.get(j);
					message = message + entity.getName() + ":\n"
							+ entity.getDescription() + "\n";
				}
			}
			// With one entry named A and described as B, the text becomes the result message +
			// "Authorization : \nA:\nB\n".
			message = result.getMessage() + "Authorization : " + "\n"
					+ message;

		} catch (Exception e) {
			Message reason = new Message();
			reason.what = 8;
			control.handler.sendMessage(reason);
		}

		// the error has already been reported; there is nothing to show
		if (result == null) {
			BG1Control.setVerifying(control, false);
			return;
		}

		// The dialog needs a Looper on this thread. loop() blocks here until the dismiss listener
		// calls quit(), which lets run() return.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		new AlertDialog.Builder(context)
				.setTitle(result.getTitle())
				.setMessage(message)
				.setPositiveButton("OK",
						new AuthRetryClickListener(this, clientId, clientSecret, token))
				.setOnCancelListener(new AuthCancelListener(this))
				.show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});
		Looper.loop();
	}

}
