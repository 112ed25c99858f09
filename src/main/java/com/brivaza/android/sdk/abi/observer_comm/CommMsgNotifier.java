/*
 * Broadcasts device connect and disconnect events to every registered
 * Interface_Observer_CommMsg_ABI, passing the name, address and status on in the order received.
 * Listeners can only be added, and hasListeners reports whether any exist.
 */
package com.brivaza.android.sdk.abi.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class CommMsgNotifier {
    private Vector<Interface_Observer_CommMsg_ABI> listeners = new Vector<>();

    /**
     * Each broadcast enumerates a clone of the vector, so a listener added while a broadcast is
     * running is first called on the next event.
     */
    private Enumeration snapshot() {
        Vector v = ((Vector) listeners.clone());
        return v.elements();
    }

    public final void addListener(Interface_Observer_CommMsg_ABI o) {
        listeners.add(o);
    }

    /** Whether an app listens (DeviceManager.initABIStateCallback). */
    public final boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public final void notifyConnect(String deviceName, String deviceAddress, int status) {
        for (Enumeration e = snapshot(); e.hasMoreElements(); ) {
            Interface_Observer_CommMsg_ABI o = ((Interface_Observer_CommMsg_ABI) e.nextElement());
            o.msgDeviceConnect_ABI(deviceName, deviceAddress, status);
        }
    }
    public final void notifyDisconnect(String deviceName, String deviceAddress, int status) {
        for (Enumeration e = snapshot(); e.hasMoreElements(); ) {
            Interface_Observer_CommMsg_ABI o = ((Interface_Observer_CommMsg_ABI) e.nextElement());
            o.msgDeviceDisconnect_ABI(deviceName, deviceAddress, status);
        }
    }
}
