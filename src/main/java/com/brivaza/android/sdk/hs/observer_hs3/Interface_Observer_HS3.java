package com.brivaza.android.sdk.hs.observer_hs3;

/**
 * Subject_HS3 forwards each notify call to one of these methods, argument unchanged.
 */
public abstract interface Interface_Observer_HS3
{
  public abstract void msgError(int paramInt);

  public abstract void msgResult(String paramString);

  public abstract void msgConnectResult(boolean paramBoolean);

  public abstract void msgUserStatus(int paramInt);

  public abstract void msgoffLineData(String paramString);
}
