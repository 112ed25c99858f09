/*
 * Callback that Subject_HS5BT uses to report whether setting Wi-Fi succeeded.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

public abstract interface Interface_Observer_HS5BT
{
  public abstract void msgSetWiFIResult(boolean state);
}
