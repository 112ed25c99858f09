package com.brivaza.android.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.common.Config;
import com.google.gson.Gson;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one client of the vendor's cloud, for every device family: the device authorization (a licence
 * check), the user's consent to it, the access token and the uploads of the readings. The host is the one that
 * the user's preferences hold ("Host" in &lt;account&gt;userinfo), else Config.defaultHost.
 *
 * Authorization results: 1-4 authorized, 5-8 refused or failed (8 also for any error on the way), 33 the user's
 * consent is needed. Server answers: result code "100" is success.
 */
public class ApiClient {

	/** Preferences that keep the signed-in user's token and host. */
	public static final String AUTHOR = "brivaza.sdk.author";

	private final Context context;

	public ApiClient(Context context) {
		this.context = context;
	}

	/** Authorizes the device for the given APIs; the result code as above. */
	public static int authenticate(Context context, String[] apiNames, String clientId, String clientSecret,
			String account) {
		StringBuilder apis = new StringBuilder();
		for (String api : apiNames) {
			apis.append(apis.length() == 0 ? "" : ",").append(api);
		}
		try {
			return post(host(context, account), "/openapi/authorize", "client_id", clientId, "client_secret",
					clientSecret, "account", account, "api", apis.toString()).getInt("Status");
		} catch (Exception e) {
			e.printStackTrace();
			return 8;
		}
	}

	/** The consent the user is asked for (code 33): its title, message and entries. */
	public AuthResult getAuthorization(String clientId, String clientSecret) throws Exception {
		JSONObject json = post(host(context, null), "/openapi/authorization", "client_id", clientId,
				"client_secret", clientSecret);
		checkResult(json);
		ArrayList<AuthEntry> entries = new ArrayList<AuthEntry>();
		JSONArray items = json.optJSONArray("Entries");
		for (int i = 0; items != null && i < items.length(); i++) {
			entries.add(new AuthEntry(items.getJSONObject(i).optString("Name"),
					items.getJSONObject(i).optString("Description")));
		}
		return new AuthResult(json.optString("Title"), json.optString("Message"), entries);
	}

	/** The user's stored access token, which confirms a consent. */
	public String getToken() {
		return context.getSharedPreferences(AUTHOR, 0).getString("accessToken", "");
	}

	/** Sends the user's consent to the API for the account; the result code as authenticate's. */
	public static int send(Context context, String clientId, String clientSecret, String account, String apiName,
			String token) {
		try {
			return post(host(context, account), "/openapi/consent", "client_id", clientId, "client_secret",
					clientSecret, "account", account, "api", apiName, "token", token).getInt("Status");
		} catch (Exception e) {
			e.printStackTrace();
			return 8;
		}
	}

	/** A new access token for the user from the given host. */
	public ApiResponse requestToken(String clientId, String clientSecret, String email, String host)
			throws Exception {
		return new ApiResponse(post(host, "/openapi/token", "client_id", clientId, "client_secret", clientSecret,
				"email", email), host);
	}

	/** Keeps the signed-in user's token (null values leave what is stored). */
	public static void saveToken(Context context, String email, String accessToken, String apiName,
			String refreshToken, long expiresIn, String clientId, String clientSecret, String host) {
		SharedPreferences.Editor editor = context.getSharedPreferences(AUTHOR, 0).edit();
		String[] values = { email, accessToken, apiName, refreshToken, clientId, clientSecret, host };
		String[] keys = { "email", "accessToken", "apiName", "refreshToken", "client_id", "client_secret", "Host" };
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				editor.putString(keys[i], values[i]);
			}
		}
		editor.putLong("expires", expiresIn).commit();
	}

	/** Uploads readings (each one a string or a record, sent as JSON) of the API for the account. */
	public ApiResponse upload(String apiName, String account, String accessToken, List<?> records, String host)
			throws Exception {
		return new ApiResponse(post(host == null || "".equals(host) ? host(context, account) : host,
				"/openapi/upload", "api", apiName, "account", account, "token", accessToken, "data",
				new Gson().toJson(records)), host);
	}

	/**
	 * Checks the user's cloud login ("login") or upload state ("upload-check") for the device (AM3S): result code "100" is
	 * success; an answer that can't be had gives an empty response, a timeout is thrown.
	 */
	public ApiResponse verify(String action, String email, String accessToken, String mac, String host)
			throws ConnectTimeoutException, SocketTimeoutException {
		try {
			return new ApiResponse(post(host, "/openapi/" + action, "email", email, "token", accessToken, "mac", mac),
					host);
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			return new ApiResponse();
		}
	}

	/** The host in the account's preferences, else Config.defaultHost. */
	static String host(Context context, String account) {
		String host = context.getSharedPreferences(account + "userinfo", 0).getString("Host", "");
		return "".equals(host) ? Config.defaultHost : host;
	}

	private static void checkResult(JSONObject json) throws Exception {
		if (!"100".equals(json.optString("ResultCode"))) {
			throw new Exception("result " + json.optString("ResultCode"));
		}
	}

	/** Posts the name/value pairs as a form to the host's path and reads the JSON answer. */
	private static JSONObject post(String host, String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				(host.contains("://") ? host : "https://" + host) + path).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
