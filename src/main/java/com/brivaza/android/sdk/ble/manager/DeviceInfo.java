/*
 * Mutable holder for the identity strings read from a device: protocol, accessory name, firmware
 * and hardware versions, manufacturer, model and serial number. The connection callbacks fill it
 * one setter call at a time as each read completes. Only the firmware version and the protocol
 * string have getters.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Parcel;
import android.os.Parcelable;

public final class DeviceInfo implements Parcelable {

    private String firmwareVersion;
    private String hardwareVersion;
    private String protocol;
    private String accessoryName;
    private String serialNumber;
    private String manufacturer;
    private String model;

    /**
     * iDPs固件版本
     */
    public final String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * iDPs协议字符串
     */
    public final String getProtocolString() {
        return protocol;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final void setAccessoryName(String accessoryName) {
        this.accessoryName = accessoryName;
    }

    public final void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }


    public final void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }

}
