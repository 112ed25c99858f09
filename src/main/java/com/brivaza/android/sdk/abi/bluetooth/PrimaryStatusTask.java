/*
 * Runnable that asks the primary holder's connection to query its status, and does nothing while
 * the holder is not marked connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

final class PrimaryStatusTask
implements Runnable {
    final ABIControl control;

    PrimaryStatusTask(ABIControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        if (control.primaryHolder.isConnected()) {
            control.primaryHolder.getConnection().queryStatus();
        }
    }
}
