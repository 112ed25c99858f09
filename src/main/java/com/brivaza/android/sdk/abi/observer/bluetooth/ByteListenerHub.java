/*
 * Passes one byte array to every ByteDataListener in the public listeners vector. It iterates over
 * a clone, so a listener added during delivery is first called on the next notifyBytes.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteListenerHub {
    public Vector<ByteDataListener> listeners = new Vector<>();

    public final void notifyBytes(byte[] data) {
        for (Enumeration e = ((Vector) listeners.clone()).elements(); e.hasMoreElements(); ) {
            ByteDataListener o = ((ByteDataListener) e.nextElement());
            o.onData(data);
        }
    }
}
