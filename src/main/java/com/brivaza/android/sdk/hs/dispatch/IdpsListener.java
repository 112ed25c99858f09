/*
 * Callback that IdpsNotifier invokes with each packet; WiFiCommManager implements it to read
 * device identity packets.
 */
package com.brivaza.android.sdk.hs.dispatch;

public abstract interface IdpsListener
{
  public abstract void idpsByte(byte[] idpsPkt);
}
