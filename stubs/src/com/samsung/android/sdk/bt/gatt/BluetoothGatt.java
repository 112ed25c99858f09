package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Samsung BLE SDK (see BluetoothGattAdapter): the GATT profile proxy. One app callback is
 * registered; scans, connections, reads and writes are handed on to android.bluetooth (BluetoothAdapter's LE scan,
 * one android BluetoothGatt per device) and their events come back to the app callback.
 */
public class BluetoothGatt implements BluetoothProfile {

    private final Context context;
    private final Map<String, android.bluetooth.BluetoothGatt> gatts = new HashMap<>();
    private BluetoothGattCallback callback;

    private final BluetoothAdapter.LeScanCallback scanCallback = (device, rssi, record) -> {
        if (callback != null) {
            callback.onScanResult(device, rssi, record);
        }
    };

    private final android.bluetooth.BluetoothGattCallback events = new android.bluetooth.BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status, int newState) {
            callback.onConnectionStateChange(gatt.getDevice(), status, newState);
        }

        @Override
        public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status) {
            callback.onServicesDiscovered(gatt.getDevice(), status);
        }

        @Override
        public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt,
                android.bluetooth.BluetoothGattCharacteristic c, int status) {
            callback.onCharacteristicRead(new BluetoothGattCharacteristic(c), status);
        }

        @Override
        public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt,
                android.bluetooth.BluetoothGattCharacteristic c) {
            callback.onCharacteristicChanged(new BluetoothGattCharacteristic(c));
        }

        @Override
        public void onDescriptorRead(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor d,
                int status) {
            callback.onDescriptorRead(new BluetoothGattDescriptor(d), status);
        }

        @Override
        public void onDescriptorWrite(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor d,
                int status) {
            callback.onDescriptorWrite(new BluetoothGattDescriptor(d), status);
        }
    };

    BluetoothGatt(Context context) {
        this.context = context;
    }

    public boolean registerApp(BluetoothGattCallback callback) {
        this.callback = callback;
        return true;
    }

    public void unregisterApp() {
        callback = null;
    }

    public boolean startScan() {
        return BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        gatts.put(device.getAddress(), device.connectGatt(context, autoConnect, events));
        return true;
    }

    public void cancelConnection(BluetoothDevice device) {
        android.bluetooth.BluetoothGatt gatt = gatts.get(device.getAddress());
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean discoverServices(BluetoothDevice device) {
        return gatts.get(device.getAddress()).discoverServices();
    }

    public List<BluetoothGattService> getServices(BluetoothDevice device) {
        List<BluetoothGattService> services = new ArrayList<>();
        for (android.bluetooth.BluetoothGattService s : gatts.get(device.getAddress()).getServices()) {
            services.add(new BluetoothGattService(s));
        }
        return services;
    }

    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
        android.bluetooth.BluetoothGattService service = gatts.get(device.getAddress()).getService(uuid);
        return service == null ? null : new BluetoothGattService(service);
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic c) {
        return gattOf(c.characteristic).readCharacteristic(c.characteristic);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return gattOf(c.characteristic).writeCharacteristic(c.characteristic);
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        return gattOf(c.characteristic).setCharacteristicNotification(c.characteristic, enable);
    }

    public boolean writeDescriptor(BluetoothGattDescriptor d) {
        return gattOf(d.descriptor.getCharacteristic()).writeDescriptor(d.descriptor);
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (android.bluetooth.BluetoothGatt gatt : gatts.values()) {
            devices.add(gatt.getDevice());
        }
        return devices;
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return getConnectedDevices();
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        return gatts.containsKey(device.getAddress()) ? STATE_CONNECTED : STATE_DISCONNECTED;
    }

    /** Android 15's hidden profile members. */
    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void onServiceConnected(android.os.IBinder service) {
    }

    public void onServiceDisconnected() {
    }

    /** The android GATT that holds the characteristic's service. */
    private android.bluetooth.BluetoothGatt gattOf(android.bluetooth.BluetoothGattCharacteristic c) {
        for (android.bluetooth.BluetoothGatt gatt : gatts.values()) {
            if (gatt.getServices().contains(c.getService())) {
                return gatt;
            }
        }
        return gatts.values().iterator().next();
    }
}
