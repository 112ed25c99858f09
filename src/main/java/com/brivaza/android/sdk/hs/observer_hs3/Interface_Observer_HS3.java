/*
 * Callbacks through which Subject_HS3 reports an error code, a result string, the connect outcome,
 * a user status code and offline data.
 */
package com.brivaza.android.sdk.hs.observer_hs3;

public abstract interface Interface_Observer_HS3
{
  public abstract void msgError(int errorCode);

  public abstract void msgResult(String result);

  public abstract void msgConnectResult(boolean connectResult);

  public abstract void msgUserStatus(int status);

  public abstract void msgoffLineData(String offlineData);
}
