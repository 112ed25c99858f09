/*
 * Holds one user's login state as plain mutable fields: access token, refresh token, expiry time,
 * email and host. Token, refresh token and email have getters; expiry time and host are only
 * written through their setters.
 */
package com.brivaza.android.sdk.am.data;

public final class AuthInfo {

  public final String getToken() {
    return token;
  }

  public final void setExpireTime(long expireTime) {
    this.expireTime = expireTime;
  }

  public final void setToken(String token) {
    this.token = token;
  }

  public final String getRefreshToken() {
    return refreshToken;
  }

  public final void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  private String token;
  private String refreshToken;
  private long expireTime;
  private String email;

  public final String getEmail() {
    return email;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  private String host;

  public final void setHost(String host) {
    this.host = host;
  }
}
