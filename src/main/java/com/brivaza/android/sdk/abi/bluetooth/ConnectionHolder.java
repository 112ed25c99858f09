/*
 * Holds one Bluetooth device with its BloodPressureDevice connection, an index and a connected
 * flag, each set on its own. The Primary and Secondary tasks check isConnected and then call
 * getConnection, so the flag should become true only after a connection has been stored.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;

public final class ConnectionHolder {
    BluetoothDevice device = null;
    private int index;
    private BloodPressureDevice connection = null;
    private boolean connected = false;

    public final BloodPressureDevice getConnection() {
        return connection;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public final void setConnection(BloodPressureDevice connection) {
        this.connection = connection;
    }

    public final void setConnected(boolean connected){
        this.connected = connected;
    }

    public final boolean isConnected() {
        return this.connected;
    }
}
