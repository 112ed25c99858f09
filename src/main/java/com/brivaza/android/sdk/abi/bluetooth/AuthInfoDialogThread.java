/*
 * Fetches the authorization entries for the client credentials, builds a message text from them
 * and shows it in an AlertDialog on this worker thread. The thread prepares its own Looper so the
 * dialog can run there, and dismissing the dialog quits that looper so run can return. The OK
 * button hands over to AuthDialogClickListener, which sends the consent. A failed query posts
 * status 8 to the owner's handler and shows no dialog.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

/**
 * Show a authorization dialog in a thread.
 */
final class AuthInfoDialogThread extends Thread {
	final BloodPressureDevice owner;

	private final Context context;
	private final String clientId;
	private final String clientSecret;

	AuthInfoDialogThread(BloodPressureDevice bloodPressureDevice,
			String clientId, String clientSecret, Context context) {
		owner = bloodPressureDevice;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	@Override
	public final void run() {
		String deviceId = owner.deviceId;
		ApiClient apiQueryClient = new ApiClient(owner.context);
		AuthResult authInfoResponse = null;
		String item = "";
		try {
			authInfoResponse = apiQueryClient.getAuthorization(
					clientId, clientSecret);
			ArrayList<AuthEntry> arraylist = authInfoResponse
					.getEntries();
			if (arraylist != null && arraylist.size() > 0) {
				for (int j = 0; j < arraylist.size(); j++) {
					AuthEntry authitem = arraylist
							.get(j);
					// Each entry appends its name, a colon and newline, then its description and a
					// newline; for example, entries A/x and B/y give "A:\nx\nB:\ny\n".
					item = (new StringBuilder(String.valueOf(item))).append(
							authitem.getName()).append(":\n")
							.append(authitem.getDescription()).append("\n").toString();
				}

			}
			// The response message comes first, then the "Authorization : " heading, then the
			// collected entries.
			item = (new StringBuilder(String.valueOf(authInfoResponse
					.getMessage()))).append("Authorization : \n")
					.append(item).toString();
		} catch (Exception e) {
			Message message1 = new Message();
			message1.what = 8;
			owner.handler.sendMessage(message1);
		}
		// the query failed before any response arrived, so there is nothing to show
		if (authInfoResponse == null) {
			return;
		}
		// Looper.prepare must run before the dialog is built so this thread has a message queue;
		// Looper.loop blocks until onDismiss calls quit.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		(new android.app.AlertDialog.Builder(context))
				.setTitle(authInfoResponse.getTitle())
				.setMessage(item)
				.setPositiveButton("OK",
						new AuthDialogClickListener(this,clientId, clientSecret, deviceId))
				.setOnCancelListener(new AuthDialogCancelListener(this))
				.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						looper.quit();
					}
				});
		Looper.loop();
	}
}
