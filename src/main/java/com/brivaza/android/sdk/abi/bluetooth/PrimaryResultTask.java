/*
 * Runnable that asks the primary holder's connection to query its result, and does nothing while
 * the holder is not marked connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

final class PrimaryResultTask
implements Runnable {
    final ABIControl control;

    PrimaryResultTask(ABIControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        if (control.primaryHolder.isConnected()) {
            control.primaryHolder.getConnection().queryResult();
        }
    }
}
