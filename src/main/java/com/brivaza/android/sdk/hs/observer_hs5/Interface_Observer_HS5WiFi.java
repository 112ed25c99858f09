/*
 * Callbacks that Subject_HS5WiFi uses for result strings, connect and user status codes, stable
 * and real-time weights, and offline data.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

public abstract interface Interface_Observer_HS5WiFi
{
  public abstract void msgResult(String result);

  public abstract void msgConnectStatus(int status);

  public abstract void msgUserStatus(int status);

  public abstract void msgStabWeight(float weight);

  public abstract void msgRealWeight(float weight);

  public abstract void msgOfflineData(String offlineData);
}
