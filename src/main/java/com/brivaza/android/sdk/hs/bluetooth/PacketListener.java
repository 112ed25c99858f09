package com.brivaza.android.sdk.hs.bluetooth;

/**
 * Receives each HS4S frame from ListenerDispatcher with its command byte; Hs4sDevice implements it.
 */
public interface PacketListener {
    void onCommand(int command, byte[] frame);
}
