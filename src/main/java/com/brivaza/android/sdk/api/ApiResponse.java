package com.brivaza.android.sdk.api;

import org.json.JSONObject;

/** The cloud's answer to a token request or an upload: result code "100" is success. */
public class ApiResponse {

	private String resultCode = "";
	private String accessToken;
	private String refreshToken;
	private long expiresIn;
	private String host;
	private long serverTime;

	public ApiResponse() {
	}

	ApiResponse(JSONObject json, String host) {
		this.resultCode = json.optString("ResultCode");
		this.accessToken = json.optString("AccessToken", null);
		this.refreshToken = json.optString("RefreshToken", null);
		this.expiresIn = json.optLong("Expires");
		this.host = host;
		this.serverTime = json.optLong("ServerTime");
	}

	public long getServerTime() {
		return serverTime;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getHost() {
		return host;
	}
}
