/*
 * Callback that receives each byte array ByteDataSubject.notifyBytes sends out.
 */
package com.brivaza.android.sdk.bp.observer_bp;

public abstract interface ByteDataObserver
{
  public abstract void onBytes(byte[] data);
}
