/*
 * Runnable that asks the primary holder's connection to query its warning, and does nothing while
 * the holder is not marked connected.
 */
package com.brivaza.android.sdk.abi.bluetooth;

final class PrimaryWarningTask
implements Runnable {
    final ABIControl control;

    PrimaryWarningTask(ABIControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        if (control.primaryHolder.isConnected()) {
            control.primaryHolder.getConnection().queryWarning();
        }
    }
}
