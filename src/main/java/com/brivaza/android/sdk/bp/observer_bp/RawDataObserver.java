/*
 * Receiver for RawDataSubject: msgErr on notifyError, msgByte on notifyBytes.
 */
package com.brivaza.android.sdk.bp.observer_bp;

public abstract interface RawDataObserver
{
  public abstract void msgErr();

  public abstract void msgByte(byte[] data);
}
