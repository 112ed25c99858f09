/*
 * Handles the OK button of the authorization dialog. It clears the device's busy flag and sends
 * the client credentials, the device id and a stored token to the server through ApiClient.send.
 * The returned code is posted to the device's handler, which reports it. Any exception is posted
 * as code 8 instead.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthDialogClickListener implements DialogInterface.OnClickListener {
	final AuthInfoDialogThread owner;

	private final String clientId;
	private final String clientSecret;
	/**
	 * Holds the device id that AuthInfoDialogThread passes in as the last constructor argument.
	 */
	private final String extra;

	AuthDialogClickListener(AuthInfoDialogThread authInfoDialogThread,
			String clientId, String clientSecret, String extra) {
		owner = authInfoDialogThread;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.extra = extra;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// the consent is answered: later authorizations may start again
		owner.owner.busy = false;
		ApiClient apiQueryClient = new ApiClient(owner.owner.context);
		try {
			String token = apiQueryClient.getToken();
			int result = ApiClient.send(owner.owner.context,
					clientId, clientSecret, extra, "OpenApiBP", token);
			Message message = new Message();
			// The value from send becomes message.what directly. MessageHandler
			// acts only on codes 1–8 and 33.
			message.what = result;
			owner.owner.handler.sendMessage(message);
		} catch (Exception e) {
			// A failed token read or send is reported as status 8, the same code
			// AuthInfoDialogThread posts when its query fails.
			Message message1 = new Message();
			message1.what = 8;
			owner.owner.handler.sendMessage(message1);
		}
	}
}
