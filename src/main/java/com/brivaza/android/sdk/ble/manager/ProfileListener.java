/*
 * Tracks the GATT profile proxy for the service. On connect it stores the proxy and registers the
 * service's connection callback. On disconnect it unregisters and clears the field, and events for
 * other profiles are ignored. Because GattCallback handles connection events only while gatt is
 * non-null, clearing it here stops that handling.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

final class ProfileListener
        implements android.bluetooth.BluetoothProfile.ServiceListener {

    final LPCBT422Service service;

    ProfileListener(LPCBT422Service service) {
        this.service = service;
    }

    public final void onServiceConnected(int profile, BluetoothProfile proxy) {

        switch (profile) {
            default:
                break;
            case BluetoothProfile.GATT:
                // Assumes the proxy delivered for GATT is the Samsung BluetoothGatt type.
                service.gatt = (BluetoothGatt) proxy;
                service.gatt.registerApp(service.connectCallback);
                break;
        }
    }

    public final void onServiceDisconnected(int arg0) {

        switch (arg0) {
            default:
                break;
            case BluetoothProfile.GATT:
                if (service.gatt != null) {
                    service.gatt.unregisterApp();
                }
                service.gatt = null;
                break;
        }
    }
}
