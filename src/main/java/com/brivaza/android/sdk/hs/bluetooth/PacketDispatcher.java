/*
 * Contract for registering packet listeners and passing each packet on to them.
 */
package com.brivaza.android.sdk.hs.bluetooth;

public abstract interface PacketDispatcher
{
  public abstract void dispatchPacket(int type, int subType, byte[] data);

  public abstract void addListener(PacketListener listener);
}
