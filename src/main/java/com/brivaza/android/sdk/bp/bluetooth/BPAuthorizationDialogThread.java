/*
 * Fetches the authorization text through ApiClient on this worker thread and shows it in a dialog
 * with an OK button. Each entry becomes "name:\ndescription\n", and the whole text is prefixed
 * with the result's message and "Authorization : \n". OK hands clientId, clientSecret and the user
 * id read at start to BPAuthorizationConfirmListener, and cancelling goes to
 * BPAuthorizationCancelListener. A failed request posts code 8 to the handler.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class BPAuthorizationDialogThread extends Thread {
	BPAuthorizationDialogThread(BPControl bpControl, String clientId,
			String clientSecret, Context context) {

		this.control = bpControl;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	final BPControl control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	@Override
	public final void run() {

		String userId = control.userId;
		
		ApiClient apiClient = new ApiClient(control.context);
		
		AuthResult authResult = null;
		String message = "";
		
		try {
			authResult = apiClient.getAuthorization(clientId, clientSecret);
			ArrayList arraylist = authResult.getEntries();
			if (arraylist != null && arraylist.size() > 0) {
				for (int j = 0; j < arraylist.size(); j++) {
					AuthEntry entry = (AuthEntry) arraylist
							.get(j);
					// With entries A/x and B/y, the text grows to "A:\nx\nB:\ny\n".
					message = (new StringBuilder(String
							.valueOf(message))).append(entry.getName())
							.append(":\n").append(entry.getDescription())
							.append("\n").toString();
				}

			}
			message = (new StringBuilder(String
					.valueOf(authResult.getMessage())))
					.append("Authorization : \n").append(message)
					.toString();
		} catch (Exception exception) {
			Message message1 = new Message();
			message1.what = 8;
			control.handler.sendMessage(message1);
		}
		// nothing to show when the authorization request itself failed
		if (authResult == null) {
			return;
		}
		// The dialog is built on this non-UI thread, so the thread needs its own Looper to deliver
		// the dialog's events.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		new AlertDialog.Builder(context)
		.setTitle(authResult.getTitle())
				.setMessage(message)
				.setPositiveButton(
						"OK",
						new BPAuthorizationConfirmListener(this,clientId, clientSecret, userId))
				.setOnCancelListener(
						new BPAuthorizationCancelListener(this))
				.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					// Quitting the looper after OK or cancel lets Looper.loop return, so the
					// thread can end.
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});
		Looper.loop();
	}
}
