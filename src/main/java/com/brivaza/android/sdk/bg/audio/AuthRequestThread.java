/*
 * Sends the authorization request after the user confirms the dialog. It obtains a client token,
 * calls ApiClient.send with the credentials, app key and "OpenApiBG", and posts the returned int
 * as the message code to the control's handler.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;

final class AuthRequestThread extends Thread {

	final AuthRetryClickListener retryListener;

	private final String clientId; 
	private final String clientSecret; 
	private final String token;
	
	AuthRequestThread(AuthRetryClickListener retryListener, final String clientId, final String clientSecret, final String token) {
		this.retryListener=retryListener;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}

	@Override
	public final void run() {
		ApiClient openAPI = new ApiClient(retryListener.authInfoThread.control.context);

		try {
			String clientToken = openAPI.getToken();
			int tryResult = ApiClient.send(
					retryListener.authInfoThread.control.context, clientId, clientSecret, token,
					"OpenApiBG", clientToken);

			Message reason = new Message();
			reason.what = tryResult;
			retryListener.authInfoThread.control.handler.sendMessage(reason);

			BG1Control.setVerifying(retryListener.authInfoThread.control, false);
		} catch (Exception e) {
			// Any exception from getToken or send posts code 8 instead of a result, and this path
			// also clears the verifying state.
			Message reason = new Message();
			reason.what = 8;
			retryListener.authInfoThread.control.handler.sendMessage(reason);
			BG1Control.setVerifying(retryListener.authInfoThread.control, false);
		}	
	}

}
