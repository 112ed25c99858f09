/*
 * Runnable that asks the secondary holder's connection to query its status, and does nothing while
 * the holder is not marked connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

final class SecondaryStatusTask
implements Runnable {
    final ABIControl control;

    SecondaryStatusTask(ABIControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        if (control.secondaryHolder.isConnected()) {
            control.secondaryHolder.getConnection().queryStatus();
        }
    }
}
