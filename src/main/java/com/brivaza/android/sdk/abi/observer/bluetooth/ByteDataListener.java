/*
 * Callback that receives one raw byte array, as ByteListenerHub.notifyBytes delivers it.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface ByteDataListener {
    void onData(byte[] data);
}
