package com.brivaza.android.sdk.hs.dispatch;

/**
 * Registered with PacketNotifier; UdpSender receives the HS5 command replies through it.
 */
public interface PacketListener
{
  void onReceive(byte[] packet);
}
