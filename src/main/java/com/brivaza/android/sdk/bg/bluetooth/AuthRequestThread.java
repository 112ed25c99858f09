/*
 * Sends the authorization chosen in the dialog. It fetches a token, calls ApiClient.send with the
 * stored credentials and posts the returned status code to the control's handler, then releases
 * the busy flag.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthRequestThread extends Thread {
	final DialogClickListener owner;
	private final String clientId;
	private final String clientSecret;
	private final String token;
	AuthRequestThread(DialogClickListener dialogclicklistener, String s, String s1,
			String s2) {
		owner = dialogclicklistener;
		clientId = s;
		clientSecret = s1;
		token = s2;
	}

	@Override
	public final void run() {
		String data = null;
		ApiClient apiClient = new ApiClient(
				owner.owner.control.context);
		try {
			data = apiClient.getToken();
			int status = ApiClient.send(
					owner.owner.control.context, clientId,
					clientSecret, token, "OpenApiBG", data);
			Message statusMessage = new Message();
			statusMessage.what = status;
			owner.owner.control.handler.sendMessage(statusMessage);
			owner.owner.control.clearBusy(false);
			return;
		} catch (Exception e) {
			Message errorMessage = new Message();
			errorMessage.what = 8;
			owner.owner.control.handler.sendMessage(errorMessage);
			owner.owner.control.clearBusy(false);
			return;
		}
	}
}
