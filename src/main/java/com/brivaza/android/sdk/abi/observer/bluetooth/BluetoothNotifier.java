package com.brivaza.android.sdk.abi.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

public final class BluetoothNotifier {
    private Vector observers = new Vector();

    /**
     * Returns an enumeration over a clone, so listeners added or removed during a notification do
     * not change the current pass.
     */
    public final Enumeration snapshot() {
        Vector copy = (Vector) this.observers.clone();
        Enumeration elements = copy.elements();
        return elements;
    }

    public final void notifyPowerOff(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            elements.nextElement();
        }

    }

    public final void notifyMeasure(int index, int[] data, boolean result) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            elements.nextElement();
        }

    }

    public final void notifyBattery(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            elements.nextElement();
        }

    }
}
