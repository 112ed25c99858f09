package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/** Stand-in for the Samsung BLE SDK (see BluetoothGattAdapter): a GATT service, over android.bluetooth's. */
public class BluetoothGattService {

    final android.bluetooth.BluetoothGattService service;

    BluetoothGattService(android.bluetooth.BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        android.bluetooth.BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        return characteristic == null ? null : new BluetoothGattCharacteristic(characteristic);
    }
}
