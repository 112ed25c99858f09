package com.brivaza.android.sdk.bp.observer_bp3;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.bp.observer_bp.Subject_BP;

import java.util.Enumeration;

/**
 * Subject_BP with the USB monitor's extra events; start and restart reach only observers that
 * implement Interface_Observer_BP3.
 */
public class Subject_BP3 extends Subject_BP {

    public void notifyObserverPowerOff(BluetoothDevice device) {
        notifyObserverPowerOff();
    }

    public void notifyObserverStart() {
        for (Enumeration e = observers(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof Interface_Observer_BP3)
                ((Interface_Observer_BP3) o).msgStart();
        }
    }

    public void notifyObserverRestart() {
        for (Enumeration e = observers(); e.hasMoreElements();) {
            Object o = e.nextElement();
            if (o instanceof Interface_Observer_BP3)
                ((Interface_Observer_BP3) o).msgRestart();
        }
    }
}
