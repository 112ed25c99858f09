/*
 * Callback that ByteNotifier invokes with each byte array it delivers.
 */
package com.brivaza.android.sdk.hs.listener;

public abstract interface ByteListener
{
  public abstract void onBytes(byte[] data);
}
