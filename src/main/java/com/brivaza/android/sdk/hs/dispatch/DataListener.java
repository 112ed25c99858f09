/*
 * Callback that DataNotifier invokes with each byte array it is given.
 */
package com.brivaza.android.sdk.hs.dispatch;

public abstract interface DataListener
{
  public abstract void dataByte(byte[] data);
}
