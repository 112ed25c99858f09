/*
 * Fetches an authorization result for an account and secret on its own thread, turns its entries
 * into text and shows it in an AlertDialog. The thread prepares its own Looper so the dialog can
 * be built here, then blocks in Looper.loop until the dialog is dismissed. OK hands off to
 * AuthOkListener with the device id captured at the start, and cancelling goes to
 * AuthCancelListener. If the request throws before a result is assigned, status 8 goes to the
 * observer and no dialog appears.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthDialogThread extends Thread
{
	final AM3Control control;
	private final String account;
	private final String secret;
	private final Context context;

	AuthDialogThread(AM3Control auth, Context context, String account,
			String secret) {
		this.control = auth;
		this.context = context;
		this.account = account;
		this.secret = secret;
	}

	public void run() {
		// control.deviceId is captured here and later handed to the OK listener as userKey.
		String userKey = this.control.deviceId;
		ApiClient api = new ApiClient(this.context);
		AuthResult authResult = null;
		String message = "";
		try {
			authResult = api.getAuthorization(this.account, this.secret);
			ArrayList localArrayList = authResult.getEntries();
			if ((localArrayList.size() > 0) && (localArrayList != null)) {
				for (int i = 0; i < localArrayList.size(); i++) {
					AuthEntry entry = (AuthEntry) localArrayList.get(i);
					message = message + entry.getName() + ":\n" + entry.getDescription() + "\n";
				}
			}
			// The text is the server message, the heading, then each entry as name, newline,
			// description; entries A/x and B/y give message + "Authorization : \nA:\nx\nB:\ny\n".
			message = authResult.getMessage() + "Authorization : \n" + message;
		} catch (Exception e) {
			// If the exception comes after authResult was assigned, the dialog below is still
			// shown, with whatever text was built before the failure.
			this.control.observer.msgUserStatus_AM3(8);
		}
		// without a result there is nothing to show
		if (authResult == null) {
			return;
		}
		Looper.prepare();
		final Looper looper = Looper.myLooper();
		AlertDialog dialog = new AlertDialog.Builder(this.context)
				.setTitle(authResult.getTitle())
				.setMessage(message)
				.setPositiveButton("OK",
						new AuthOkListener(this,this.context, this.account, this.secret,
								userKey)).setOnCancelListener(new AuthCancelListener(this)).show();
		// The dismiss listener quits this thread's looper, which lets Looper.loop return and the
		// thread end.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				looper.quit();
			}
		});
		// Blocks here, delivering the dialog's button and cancel callbacks on this thread, until
		// onDismiss quits the looper.
		Looper.loop();
	}
}
