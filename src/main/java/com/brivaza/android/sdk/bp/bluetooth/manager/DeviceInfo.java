/*
 * Holds one device's identity: a display name, an id, an optional BluetoothDevice, the descriptive
 * strings the device reports and a connected flag. ConnectThread builds one with name "BP3", id
 * "000001", a null BluetoothDevice and connected false.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

/**
 * 设备信息
 */
public final class DeviceInfo {

    private String name;// 设备名称
    private String id;// mac/ID
    /**
     * Null for a monitor attached over USB, as ConnectThread creates it.
     */
    private BluetoothDevice device;// 血压设备实体
    private String protocol; // 协议
    private String accessoryName; // 设备名称
    private String firmwareVersion;// 固件版本
    private String hardwareVersion;// 硬件版本
    private String manufacturer;// 制造商
    private String modelNumber;// 机型
    private boolean connected;

    public DeviceInfo() {
    }

    public DeviceInfo(String name, String id, BluetoothDevice device,
                      String protocol, String accessoryName,
                      String firmwareVersion, String hardwareVersion,
                      String manufacturer, String modelNumber, boolean connected) {
        this.name = name;
        this.id = id;
        this.device = device;
        this.protocol = protocol;
        this.accessoryName = accessoryName;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.manufacturer = manufacturer;
        this.modelNumber = modelNumber;
        // Every value is stored as given; the constructor checks none of them.
        this.connected = connected;
    }
}
