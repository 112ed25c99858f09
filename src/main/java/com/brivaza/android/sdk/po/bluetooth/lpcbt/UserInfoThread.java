/*
 * Refreshes the account's access token on a background thread, started by ConnectTask for login
 * result 2. It reads email, host and client credentials from the userKey-prefixed userinfo
 * preferences and falls back to the default host when none is stored. The new tokens are saved
 * only when the request succeeds.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;
import com.brivaza.android.sdk.common.Config;

final class UserInfoThread extends Thread
{
  final PO3Control owner;
  private final Context context;
  private final String userKey;

  UserInfoThread(PO3Control control, Context context, String userKey)
  {
    super();
    this.owner = control;
    this.context = context;
    this.userKey = userKey;
  }

  public final void run() {
    String userId = this.context.getSharedPreferences(this.userKey + "userinfo", 0).getString("email", "");

    String host = this.context.getSharedPreferences(this.userKey + "userinfo", 0).getString("Host", "");

    if ("".equals(host)) {
      host = Config.defaultHost;
    }

    String clientId = this.context.getSharedPreferences(this.userKey + "userinfo", 0).getString("client_id", "");

    String clientSecret = this.context.getSharedPreferences(this.userKey + "userinfo", 0).getString("client_secret", "");

    ApiClient apiClient = new ApiClient(this.context);

    ApiResponse apiResponse = new ApiResponse();
    // A thrown request leaves apiResponse as the fresh instance created above; only a result code
    // of "100" with a non-null access token is saved.
    try
    {
      apiResponse = apiClient.requestToken(clientId, clientSecret, userId, host);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    if (("100".equals(apiResponse.getResultCode())) && (apiResponse.getAccessToken() != null))
      ApiClient.saveToken(this.context, null, apiResponse.getAccessToken(), null, apiResponse.getRefreshToken(), apiResponse.getExpiresIn(), null, null, apiResponse.getHost());
  }
}
