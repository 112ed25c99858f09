/*
 * Fetches authorization text from the API client on a background thread and shows it in an alert
 * dialog. Entry names and descriptions are joined into the message. The OK button hands off to
 * DialogPositiveListener with the owner's deviceId as user id, and cancelling goes to
 * DialogCancelListener. A failed fetch reports user status 8 to the owner's subject and shows no
 * dialog.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthorizationDialogThread extends Thread {

	final HS3Control owner;
	private final Context context;
	private final String appId;
	private final String appKey;

	AuthorizationDialogThread(HS3Control control, Context context,	String appId, String appKey) {
		this.owner = control;
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
	}

	@Override
	public void run() {
		// The owner's deviceId is read once here and carried into the OK listener as the user id.
		String userId	=	this.owner.deviceId;
		ApiClient apiC	=	new ApiClient(context);
        String auth_msg = "";
        AuthResult auth = null;
		try {
            auth = apiC.getAuthorization(appId, appKey);
            ArrayList arrayList_auth	=	auth.getEntries();
            // With a null or empty entry list, the message holds only the API message and the
            // heading.
            if (arrayList_auth!=null&&arrayList_auth.size()>0) {
                for (int i = 0; i < arrayList_auth.size(); i++) {
                	AuthEntry auth_entry = (AuthEntry) arrayList_auth.get(i);
                    auth_msg = auth_msg + auth_entry.getName()
                            + ":\n" + auth_entry.getDescription() + "\n";
                }
            }
            // Example: one entry named A with description B gives the API message followed by
            // "Authorization : \nA:\nB\n".
            auth_msg = auth.getMessage() + "Authorization : \n" + auth_msg;
        } catch (Exception e) {
			this.owner.hs3Subject.notifyObserverUserStatus(8);
		}
		// auth is null only when getAuthorization threw, and status 8 has then already been sent.
		if (auth == null) {
			return;
		}
		// A dialog built off the main thread needs a Looper on this thread. loop() then blocks
		// here to serve the dialog's events until the dialog is dismissed.
		Looper.prepare();
		final Looper looper = Looper.myLooper();
        AlertDialog dialog = new AlertDialog.Builder(this.context)
        .setTitle(auth.getTitle())
        .setMessage(auth_msg)
        .setPositiveButton("OK", new DialogPositiveListener(this, this.context, this.appId, this.appKey, userId))
        .setOnCancelListener(new DialogCancelListener(this)).show();
        // Quitting the looper on dismiss ends loop() below, so this thread can finish.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				looper.quit();
			}
		});
        Looper.loop();
	}

}
