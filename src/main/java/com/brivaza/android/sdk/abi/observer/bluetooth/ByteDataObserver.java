/*
 * Receives byte arrays through onData and a separate end signal through onComplete.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface ByteDataObserver {
    void onData(byte[] data);

    void onComplete();
}
