package com.brivaza.android.sdk.abi.bluetooth;

import com.brivaza.android.sdk.abi.web.ApiAuthClient;
import com.brivaza.android.sdk.abi.web.AuthResponse;
import com.brivaza.android.sdk.abi.web.OpenApiClient;
import com.brivaza.android.sdk.common.Config;

/**
 * Authenticates again with credentials from the "<userPrefix>userinfo" preferences and saves the
 * returned tokens.
 */
final class UserInfoSyncThread extends Thread {
	final BloodPressureDevice owner;
	private final String userPrefix;

	UserInfoSyncThread(BloodPressureDevice bloodPressureDevice, String s) {
		owner = bloodPressureDevice;
		userPrefix = s;
	}

	@Override
	public final void run() {
		// Keys that are missing read as "", so authenticate may get empty strings.
		String s = owner.context.getSharedPreferences(
				(new StringBuilder(String.valueOf(userPrefix))).append(
						"userinfo").toString(), 0).getString("email", "");
		String s1 = owner.context
				.getSharedPreferences(
						(new StringBuilder(String.valueOf(userPrefix)))
								.append("userinfo").toString(), 0).getString(
						"Host", "");
		String s2 = "";
		if ("".equals(s1)) {
			s2 = Config.defaultHost;
		}
		// s1 is reused here: from this point it holds client_id.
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
		ApiAuthClient apiauthclient = new ApiAuthClient(owner.context);
		AuthResponse authresponse = new AuthResponse();
		// If authenticate throws, authresponse stays the empty instance created above, and the
		// check below decides.
		try {
			authresponse = apiauthclient.authenticate(s1, s3, s);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Tokens are saved only when the result code is "100" and an access token is present.
		if ("100".equals(authresponse.getResultCode())
				&& authresponse.getAccessToken() != null) {
			OpenApiClient.saveUserInfo(owner.context,
					null, authresponse.getAccessToken(), null, authresponse.getRefreshToken(),
					authresponse.getExpiresIn(), null, null);
		}
	}
}
