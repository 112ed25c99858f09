/*
 * Fetches authorization entries on a background thread and shows them in a dialog whose OK button
 * starts AuthRequestThread through DialogClickListener. When the request fails, the thread posts
 * status 8 to the control's handler and releases the busy flag with clearBusy(false). run blocks
 * in its own Looper until the dialog's dismiss listener quits it, so it returns only after the
 * dialog closes.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthDialogThread extends Thread {
	final BG5Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;
	AuthDialogThread(BG5Control bg5control, String clientId2, String clientSecret2,
			Context context2) {
		control = bg5control;
		clientId = clientId2;
		clientSecret = clientSecret2;
		context = context2;
	}

	@Override
	public final void run() {
		AuthResult authResult = null;
		// Read before the request and passed to DialogClickListener as its fourth argument, which
		// AuthRequestThread sends as the token.
		String controlClientId = control.clientId;
		ApiClient apiClient = new ApiClient(control.context);
		String text = "";
		try {
			authResult = apiClient.getAuthorization(clientId, clientSecret);
			ArrayList entries = authResult.getEntries();
			if (entries != null && entries.size() > 0) {
				for (int i = 0; i < entries.size(); i++) {
					AuthEntry authEntry = (AuthEntry) entries
							.get(i);
					text = new StringBuilder
							(String.valueOf(text)).append(authEntry.getName())
							.append(":\n").append(authEntry.getDescription())
							.append("\n").toString();
				}
			}
			// The final text is the message, then the heading, then one name/description pair per
			// entry; an entry named A and described as B gives message + "Authorization :
			// \nA:\nB\n".
			text = new StringBuilder(String.valueOf(authResult.getMessage()))
					.append("Authorization : \n").append(text).toString();
		} catch (Exception e) {
			Message errorMessage = new Message();
			errorMessage.what = 8;
			control.handler.sendMessage(errorMessage);
		}
		if (authResult == null) {
			control.clearBusy(false);
			return;
		}
		// A Looper is needed because the dialog is built and shown on this non-main thread;
		// Looper.loop below keeps it serviced.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(authResult.getTitle());
		builder.setMessage(text).setPositiveButton("OK",
				new DialogClickListener(this, clientId, clientSecret, controlClientId))
				.setOnCancelListener(new CancelDialogListener(this)).show()
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});
		Looper.loop();
	}
}
