/*
 * Keeps ByteDataObserver instances in a public vector, added through addListener or directly, and
 * hands each byte array to all of them through onData. snapshot clones the vector first, so
 * additions during delivery wait for the next call.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteObserverHub {
    public Vector<ByteDataObserver> listeners = new Vector();

    public final Enumeration snapshot() {
        Vector v = ((Vector) listeners.clone());
        return v.elements();
    }

    public final void addListener(ByteDataObserver o) {
        listeners.add(o);
    }

    public final void notifyBytes(byte[] data) {
        for (Enumeration e = snapshot(); e.hasMoreElements(); ) {
            ByteDataObserver o = ((ByteDataObserver) e.nextElement());
            o.onData(data);
        }
    }
}
