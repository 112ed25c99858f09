/*
 * Callback that InitiativeNotifier invokes with each byte array it is handed.
 */
package com.brivaza.android.sdk.hs.listener;

public abstract interface InitiativeListener
{
  public abstract void msgInitiative(byte[] data);
}
