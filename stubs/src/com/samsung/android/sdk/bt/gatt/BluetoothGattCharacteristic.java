package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/** Stand-in for the Samsung BLE SDK (see BluetoothGattAdapter): a characteristic, over android.bluetooth's. */
public class BluetoothGattCharacteristic {

    final android.bluetooth.BluetoothGattCharacteristic characteristic;

    BluetoothGattCharacteristic(android.bluetooth.BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    public byte[] getValue() {
        return characteristic.getValue();
    }

    public boolean setValue(byte[] value) {
        return characteristic.setValue(value);
    }

    public void setWriteType(int writeType) {
        characteristic.setWriteType(writeType);
    }

    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        android.bluetooth.BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
        return descriptor == null ? null : new BluetoothGattDescriptor(descriptor);
    }
}
