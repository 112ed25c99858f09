/*
 * Performs the OpenAPI login on a worker thread after the user accepts the authorization dialog.
 * It fetches a session token, sends the credentials and reports the returned status to the
 * control's observers. For statuses 1 to 4 it also marks the control logged in and connects it.
 * The busy flag is cleared whether the call returns or throws.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

final class OpenApiLoginThread extends Thread {
	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private final String token;
	final DialogOkListener parent;

	OpenApiLoginThread(DialogOkListener parent, Context context, String clientId, String clientSecret, String token) {
		this.parent = parent;
		this.context = context;

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}

	@Override
	public void run() {
		ApiClient mOpenAPIClient = new ApiClient(this.context);
		try {
			String session = mOpenAPIClient.getToken();
			int result = ApiClient.send(this.context, this.clientId, this.clientSecret, this.token,
					"OpenApiWeight", session);
			// The status is reported before the login state changes, so observers see every code,
			// including ones that count as failure.
			this.parent.parent.control.hs5Subject.notifyObserverUserStatus(result);

			// Only results 1 through 4 mark the control logged in and trigger connect. Other codes
			// leave the login state as it was.
			if ((result == 1) || (result == 2) || (result == 3) || (result == 4)) {
				HS5WiFiControl.setLoggedIn(this.parent.parent.control, true);

				this.parent.parent.control.connect(HS5WiFiControl.userId);

			}
			// This runs only if login returns. After an exception, status 8 is reported and busy
			// is cleared in the catch block.
			HS5WiFiControl.setBusy(this.parent.parent.control, false);
		} catch (Exception exception) {
			this.parent.parent.control.hs5Subject.notifyObserverUserStatus(8);
			HS5WiFiControl.setBusy(this.parent.parent.control, false);
		}
	}
}
