/*
 * Fetches an access token for the stored account on a background thread, then connects the control
 * and saves the token. The email, host, client id and secret all come from the SharedPreferences
 * file named prefix + "userinfo". An empty host falls back to Config.defaultHost. If requestToken
 * throws, the empty ApiResponse stays in place, the success check fails, and nothing else happens.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.util.Log;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;
import com.brivaza.android.sdk.common.Config;

final class CredentialLoadThread extends Thread {
	private final Context context;
	private final String accountPrefix;
	final HS5WiFiControl control;

	CredentialLoadThread(HS5WiFiControl control2, Context context, String prefix) {
		this.control = control2;
		this.context = context;
		this.accountPrefix = prefix;

	}

	@Override
	public void run() {
		// Each read opens the same private preferences file (mode 0), and a missing key yields the
		// empty string.
		String userAccount = this.context
				.getSharedPreferences(new StringBuilder(String.valueOf(this.accountPrefix)).append("userinfo")
						.toString(), 0).getString("email", "");
		String host = this.context
				.getSharedPreferences(new StringBuilder(String.valueOf(this.accountPrefix)).append("userinfo")
						.toString(), 0).getString("Host", "");
		if ("".equals(host)) {
			host = Config.defaultHost;
		}
		String clientId = this.context
				.getSharedPreferences(new StringBuilder(String.valueOf(this.accountPrefix)).append("userinfo")
						.toString(), 0).getString("client_id", "");
		String clientSecret = this.context
				.getSharedPreferences(new StringBuilder(String.valueOf(this.accountPrefix)).append("userinfo")
						.toString(), 0).getString("client_secret", "");
		if (this.control.debug) {
			Log.d(this.control.logTag, "client_id==" + clientId);
			Log.d(this.control.wifiTag, "client_id==" + clientId);
		}
		ApiClient mOpenAPIClient2 = new ApiClient(this.context);
		// This starts as an empty response, so the check below still has an object to test when
		// requestToken throws.
		ApiResponse apiResult = new ApiResponse();
		try {

			apiResult = mOpenAPIClient2.requestToken(clientId, clientSecret, userAccount, host);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success needs result code "100" and a non-null access token. Because the literal is on
		// the left, a null result code simply fails the check.
		if ("100".equals(apiResult.getResultCode()) && apiResult.getAccessToken() != null) {
			if (this.control.debug) {
				Log.d(this.control.wifiTag, "OpenApihelp get zonei=");
			}

			// Connect runs before saveToken, so the new tokens are stored only after connect
			// returns.
			this.control.connect(HS5WiFiControl.userId);

			ApiClient.saveToken(this.context, null, apiResult.getAccessToken(), null, apiResult.getRefreshToken(), apiResult.getExpiresIn(), null, null, null);
		}
	}
}
