/*
 * Handles GATT events from the Samsung BLE stack for the service it was built with, and moves a
 * connection forward one step at a time. On connect it picks a device controller from the
 * advertised name and starts discovery. Discovery picks the command service and its transmit and
 * receive characteristics, then enables notifications on the receive one. Each identity read
 * stores a string both in a static field of the service and in its DeviceInfo. Every step reads
 * and writes fields on the shared service, so each callback relies on connectedDevice, lpcbtDevice
 * and gatt having been set by earlier steps.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

final class GattCallback
        extends BluetoothGattCallback {

    /**
     * Whether the device being discovered has the AM3 alternate service; each discovery starts
     * it false.
     */
    boolean activityFound;
    /**
     * The shared service whose fields every callback reads and writes.
     */
    final LPCBT422Service service;

    GattCallback(LPCBT422Service service) {
        activityFound = false;
        this.service = service;
    }

    public final void onCharacteristicChanged(
            BluetoothGattCharacteristic characteristic) {
        // The map key is the MAC address with its colons removed, for example "AA:BB:CC:DD:EE:FF"
        // becomes "AABBCCDDEEFF". Until onConnected has registered the device under that key,
        // incoming data goes to service.dataCallback instead.
        BaseLpcbtDevice lpcbtDevice = (BaseLpcbtDevice) LPCBT422Service.mapBluetooth40DeviceConnected
                .get(service.connectedDevice.getAddress().replace(":",
                        ""));
        CommandFrame callback = lpcbtDevice == null ? service.dataCallback
                : lpcbtDevice.getLcbtCommand();
        callback.onReceive(characteristic.getValue());
    }

    public final void onCharacteristicRead(
            BluetoothGattCharacteristic characteristic, int serviceFlag) {
        // Every branch compares against a UUID string from the current controller. lpcbtDevice
        // must therefore have been set by a recognised connection before any read arrives.
        UUID characteristicUuid = characteristic.getUuid();

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_PROTOCOL_STRING()))) {
            try {
                // The bytes are decoded as UTF-8. If the charset cannot be found, the stack trace
                // is printed and the earlier static value is still copied into idps.
                LPCBT422Service.protocol = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setProtocol(LPCBT422Service.protocol);
            service.notifyLPCBTDeviceConnectiondata(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_ACCESSORY_NAME()))) {
            try {
                LPCBT422Service.acceName = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setAccessoryName(LPCBT422Service.acceName);
            service.notifyAccessoryNameRead(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_FIRMWARE_VERSION()))) {
            try {
                LPCBT422Service.acceFirm = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setFirmwareVersion(LPCBT422Service.acceFirm);
            service.notifyFirmwareVersionRead(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_HARDWARE_VERSION()))) {
            try {
                LPCBT422Service.acceHard = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setHardwareVersion(LPCBT422Service.acceHard);
            service.notifyHardwareVersionRead(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_ACCESSORY_MANUFA()))) {
            try {
                LPCBT422Service.acceManu = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setManufacturer(LPCBT422Service.acceManu);
            service.notifyManufacturerRead(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_ACCESSORY_MODEL()))) {
            try {
                LPCBT422Service.acceMode = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            service.idps.setModel(LPCBT422Service.acceMode);
            service.notifyModelRead(service.connectedDevice);
        }

        if (characteristicUuid.equals(UUID.fromString(service.lpcbtDevice
                .get_ACCESSORY_SERIAL()))) {

            // The serial number is stored as a hex string, not as decoded text. Its read is the
            // only one that calls onIdentify on the service callback.
            LPCBT422Service.acceSeri = service.bytesToHexString(characteristic
                    .getValue());
            service.idps.setSerialNumber(LPCBT422Service.acceSeri);
            service.callback.onIdentify();
        }

    }

    public final void onConnectionStateChange(BluetoothDevice device,
                                              int serviceFlag, int connectFlag) {
        // A connection is handled only while the GATT proxy is present, because ProfileListener
        // clears gatt when the profile disconnects.
        if (connectFlag == BluetoothProfile.STATE_CONNECTED && service.gatt != null) {
            service.connectedDevice = device;

            // Names are matched by substring in this order: AM3S, Activity, Pulse, "Body". The
            // first match wins. If the name is null or matches none of these, connection and
            // lpcbtDevice keep their earlier values and no discovery starts.
            if (device.getName() == null) {
                // No cached name: handled like an unknown name.
            } else if (device.getName().contains(LPCBTService.BLE_AM3S_NAME)) {
                // connection and lpcbtDevice point to the same controller. connection is used for
                // identification and for map registration, and lpcbtDevice is used for the UUID
                // lookups.
                service.connection = new AM3SControl(service.callback, service, device);
                service.lpcbtDevice = service.connection;
                service.discoverService();
            } else if (device.getName().contains(LPCBTService.BLE_AM3_NAME)) {
                service.connection = new AM3Control(service.callback, service, device);
                service.lpcbtDevice = service.connection;
                service.discoverService();
            } else if (device.getName().contains(LPCBTService.BLE_PO3_NAME)) {
                service.connection = new PO3Control(service.callback, service, device);
                service.lpcbtDevice = service.connection;
                service.discoverService();
            } else if (device.getName().contains("Body")) {
                service.connection = new HS4Control(service.callback, service, device);
                service.lpcbtDevice = service.connection;
                service.discoverService();
            }
        }

        // Once the service is destroyed, disconnects are no longer unregistered or reported.
        // Before that, the device is removed from the shared map and reported with result 0.
        if (connectFlag == BluetoothProfile.STATE_DISCONNECTED && service.gatt != null) {
            if (!service.destroyed) {
                String mac = device.getAddress().replace(":", "");
                LPCBT422Service.mapBluetooth40DeviceConnected.remove(mac);
                service.deviceManager.lpcbtconnectCall.onConnectResult(device, 0);
            }
        }

    }


    public final void onDescriptorRead(
            BluetoothGattDescriptor descriptor, int command) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // When a descriptor is read, notifications are enabled on the characteristic that owns it.
        service.enableNotification(true, characteristic);
    }

    public final void onDescriptorWrite(
            BluetoothGattDescriptor descriptor, int command) {
        // Any completed descriptor write leads to the identity query on the service.
        service.getIDPS();
    }

    public final void onScanResult(BluetoothDevice device,
                                   int serviceFlag, byte[] record) {

        // Only scan records that are not in broadcast mode, from devices whose name contains
        // "Pulse", connect automatically. All other results are ignored.
        if (!service.checkIfBroadcastMode(record)) {
            if (device.getName() != null
                    && device.getName().contains(LPCBTService.BLE_PO3_NAME)) {

                service.connectDevice(device);

            }
        }
    }

    public final void onServicesDiscovered(BluetoothDevice device,
                                           int command) {
        // Only status 0 is handled. For any other status no command channel is set up.
        if (command == 0) {
            // Reset for each discovery so that a result from an earlier device does not carry
            // over.
            activityFound = false;
            List services = service.gatt.getServices(device);
            Iterator s_iterator = services.iterator();
            do {
                if (!s_iterator.hasNext()) {
                    break;
                }
                BluetoothGattService gattService = (BluetoothGattService) s_iterator
                        .next();
                // For names containing "Activity", finding this fixed service UUID switches to the
                // alternate layout. connecting becomes true, and index 1 of each UUID pair is
                // used.
                if (device.getName().contains(LPCBTService.BLE_AM3_NAME)) {
                    if (gattService
                            .getUuid()
                            .toString()
                            .equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {
                        service.connecting = true;

                        activityFound = true;
                    }
                }
            } while (true);
            // Clearing connecting here means every device without the alternate service uses index
            // 0, even if an earlier device set the flag.
            if (!activityFound) {
                service.connecting = false;
            }
            String charString = "";

            if (service.connecting) {
                charString = service.lpcbtDevice
                        .get_COMM_SERVICE()[1];
            } else {
                charString = service.lpcbtDevice
                        .get_COMM_SERVICE()[0];
            }

            BluetoothGattService commService = service.gatt.getService(device,
                    UUID.fromString(charString));
            // If the command service or the receive characteristic is missing, setup stops without
            // any message. In that case no map entry is written and no notification is enabled.
            if (commService == null) {
                return;
            }
            BluetoothGattCharacteristic commTransmit = commService.getCharacteristic(UUID
                    .fromString(service.connecting ? service.lpcbtDevice
                            .get_COMM_TRANSMIT()[1]
                            : service.lpcbtDevice
                            .get_COMM_TRANSMIT()[0]));
            BluetoothGattCharacteristic commReceive = commService.getCharacteristic(UUID
                    .fromString(service.connecting ? service.lpcbtDevice
                            .get_COMM_RECEIVE()[1]
                            : service.lpcbtDevice
                            .get_COMM_RECEIVE()[0]));
            if (commReceive == null) {
                return;
            }
            // All three maps use the MAC address with colons removed as the key, the same key used
            // by the shared connected-device map.
            service.attributeMap.put(device.getAddress().replace(
                    ":", ""), service.lpcbtDevice);
            service.serviceMap.put(device.getAddress().replace(
                    ":", ""), commService);
            service.characteristicMap.put(device.getAddress().replace(
                    ":", ""), commTransmit);
            // Enabling notifications on the receive characteristic is the last step here. The
            // descriptor callbacks continue the sequence from this point.
            service.enableNotification(true, commReceive);
        }
    }
}
