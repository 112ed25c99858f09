/*
 * Holds blood pressure observers and forwards each event to all of them as the matching
 * Interface_Observer_BP message: power off, measurement progress, battery, angle and user status.
 * Every notify method walks a snapshot, so an observer attached while an event is being delivered
 * first hears the next event. The vector is private and only attach adds to it, so each element
 * casts to Interface_Observer_BP.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

import com.brivaza.android.sdk.bp.observer_bp.Interface_Observer_BP;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The observers of a cuff that is not in ABI mode (no power flag): blood pressure observers.
 */
public final class BluetoothNotifier {
    private Vector observers = new Vector();

    /**
     * Clones the vector and enumerates the clone, so the set of recipients is fixed when the call
     * starts and later additions do not change it.
     */
    public final Enumeration snapshot() {
        Vector copy = (Vector) this.observers.clone();
        Enumeration elements = copy.elements();
        return elements;
    }

    public final void attach(Interface_Observer_BP observer) {
        this.observers.add(observer);
    }

    public final void notifyPowerOff(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            ((Interface_Observer_BP) elements.nextElement()).msgPowerOff();
        }

    }

    public final void notifyMeasure(int index, int[] data, boolean result) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            ((Interface_Observer_BP) elements.nextElement()).msgMeasure(index, data, result);
        }

    }

    public final void notifyBattery(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            ((Interface_Observer_BP) elements.nextElement()).msgBattery(value);
        }

    }

    public final void notifyAngle(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            ((Interface_Observer_BP) elements.nextElement()).msgAngle(value);
        }

    }

    public final void onUserStatus(int value) {
        Enumeration elements = this.snapshot();

        while (elements.hasMoreElements()) {
            ((Interface_Observer_BP) elements.nextElement()).msgUserStatus(value);
        }

    }
}
