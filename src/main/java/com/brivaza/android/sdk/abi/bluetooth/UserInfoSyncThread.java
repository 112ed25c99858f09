/*
 * Reads the email, host, client id and client secret stored in the "<userPrefix>userinfo"
 * preferences and requests a token with them through ApiClient.requestToken. When the result code
 * is "100" and an access token is present, it saves the access token, refresh token and expiry
 * together with the host. An empty stored host falls back to Config.defaultHost.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;
import com.brivaza.android.sdk.common.Config;

final class UserInfoSyncThread extends Thread {
	final BloodPressureDevice owner;
	private final String userPrefix;

	UserInfoSyncThread(BloodPressureDevice bloodPressureDevice, String s) {
		owner = bloodPressureDevice;
		userPrefix = s;
	}

	@Override
	public final void run() {
		String s = owner.context.getSharedPreferences(
				(new StringBuilder(String.valueOf(userPrefix))).append(
						"userinfo").toString(), 0).getString("email", "");
		String s1 = owner.context
				.getSharedPreferences(
						(new StringBuilder(String.valueOf(userPrefix)))
								.append("userinfo").toString(), 0).getString(
						"Host", "");
		String s2 = s1;
		if ("".equals(s1)) {
			s2 = Config.defaultHost;
		}
		// s1 is reused here: from this point it holds client_id; s2 keeps the host.
		s1 = owner.context
				.getSharedPreferences(
						(new StringBuilder(String.valueOf(userPrefix)))
								.append("userinfo").toString(), 0).getString(
						"client_id", "");
		String s3 = owner.context
				.getSharedPreferences(
						(new StringBuilder(String.valueOf(userPrefix)))
								.append("userinfo").toString(), 0).getString(
						"client_secret", "");
		ApiClient apiauthclient = new ApiClient(owner.context);
		// A new ApiResponse is kept when requestToken throws, so the result-code check below runs
		// on that object instead of failing on null.
		ApiResponse authresponse = new ApiResponse();
		try {
			authresponse = apiauthclient.requestToken(s1, s3, s, s2);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if ("100".equals(authresponse.getResultCode())
				&& authresponse.getAccessToken() != null) {
			// Only the access token, refresh token, expiry and host are passed; the other
			// arguments are null.
			ApiClient.saveToken(owner.context,
					null, authresponse.getAccessToken(), null, authresponse.getRefreshToken(),
					authresponse.getExpiresIn(), null, null, s2);
		}
	}
}
