package com.brivaza.android.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;

/**
 * Renews the user's access token after an authorization that asks for it (result 2): the user's email, host and
 * client from the preferences &lt;account&gt;userinfo, the new token kept by ApiClient.saveToken.
 */
public class UserDataSync {

	private final Context context;
	private final String account;

	public UserDataSync(Context context, String account) {
		this.context = context;
		this.account = account;
	}

	public void sync() {
		SharedPreferences userInfo = context.getSharedPreferences(account + "userinfo", 0);
		String host = userInfo.getString("Host", "");
		if ("".equals(host)) {
			host = Config.defaultHost;
		}
		try {
			ApiResponse response = new ApiClient(context).requestToken(userInfo.getString("client_id", ""),
					userInfo.getString("client_secret", ""), userInfo.getString("email", ""), host);
			if ("100".equals(response.getResultCode()) && response.getAccessToken() != null) {
				ApiClient.saveToken(context, null, response.getAccessToken(), null, response.getRefreshToken(),
						response.getExpiresIn(), null, null, response.getHost());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
