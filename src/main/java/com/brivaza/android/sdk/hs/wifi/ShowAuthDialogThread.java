/*
 * Fetches the authorization description for the client credentials and shows it in a dialog from a
 * background thread. Each entry's name and description are joined into the message. OK hands off
 * to DialogOkListener, which starts the login, and cancel goes to DialogCancelListener. When the
 * request throws, status 8 is reported and no dialog is shown.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class ShowAuthDialogThread extends Thread {
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	final HS5WiFiControl control;

	ShowAuthDialogThread(HS5WiFiControl control, Context context, String clientId, String clientSecret) {
		this.control = control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;

	}

	@Override
	public void run() {
		AuthResult authResult = null;
		String text = "";
		// The token given to the OK handler is the control's userKey as read when this thread
		// starts.
		String token = this.control.userKey;
		ApiClient mOpenAPIClient = new ApiClient(this.context);
		try {
			authResult = mOpenAPIClient.getAuthorization(this.clientId, this.clientSecret);
			ArrayList<AuthEntry> authEntryList = authResult.getEntries();
			if (authEntryList != null && authEntryList.size() > 0) {
				for (int i = 0; i < authEntryList.size(); i++) {
					AuthEntry authEntry = authEntryList.get(i);
					// Each entry adds its name followed by ":" and then its description on the
					// next line.
					text = text + String.valueOf(authEntry.getName()) + ":\n" + authEntry.getDescription() + "\n";
				}
			}
			// The server message comes first, then the "Authorization :" heading, then the entry
			// list.
			text = authResult.getMessage() + "Authorization : \n" + text;
		} catch (Exception e) {
			this.control.hs5Subject.notifyObserverUserStatus(8);
		}
		// Nothing to show when the authorization request failed
		if (authResult == null) {
			return;
		}
		// The dialog needs a Looper on this thread. loop() keeps this thread alive until the dialog
		// is dismissed.
		Looper.prepare();
		// Kept so the dismiss listener can stop this thread's message loop.
		final Looper looper = Looper.myLooper();
		AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(authResult.getTitle()).setMessage(text).setPositiveButton("OK", new DialogOkListener(this, this.context, this.clientId, this.clientSecret, token))
				.setOnCancelListener(new DialogCancelListener(this)).show();
		// OK and cancel both end in dismissal. Quitting the looper then lets Looper.loop() return
		// so the thread finishes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				looper.quit();
			}
		});
		Looper.loop();
	}
}
