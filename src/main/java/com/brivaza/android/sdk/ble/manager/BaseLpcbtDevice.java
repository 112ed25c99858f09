/*
 * Base class for a device controller. It keeps the firmware data, the information list and the
 * upgrade item list that the setters store, and it has a hex formatter for byte arrays. Subclasses
 * provide connection, service discovery and command-frame access. The query, identification and
 * update hooks are empty here, so calling them does nothing unless a subclass overrides them.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBTDevice;

import java.util.List;

public abstract class BaseLpcbtDevice implements LPCBTDevice {

    public static String TAG = "LPCBTDevice";

    public static boolean debug = false;

    public FirmwareData firmWare;

    public List informations;

    public List upGradeDatas;

    public BaseLpcbtDevice() {
    }

    /**
     * Writes each byte as two uppercase hex digits with no separator. For {0x0A, (byte)0xFF} the
     * masked values 10 and 255 give "a", padded to "0A", and "ff", upper-cased to "FF", so the
     * result is "0AFF". An empty array returns "".
     */
    public String Bytes2HexString(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            String temp = "";
            temp = Integer.toHexString(b[i] & 0xFF);
            if (temp.length() == 1) {
                // 自动补零
                temp = "0" + temp;
            }
            temp = temp.toUpperCase();

            result += temp;
        }
        return result;
    }

    public abstract void disconnect();

    public abstract void discoverService();

    public abstract BluetoothDevice getDevice();

    public abstract DeviceInfo getIDPS();

    public abstract CommandFrame getLcbtCommand();

    public void identification() {
    }


    public void queryData(int ID) {
    }

    public void queryInformation() {
    }

    public void queryInformation(byte[] response) {
    }

    public void readyUpdate() {
    }

    /**
     * Keeps the two references exactly as passed in.
     */
    public void setData(FirmwareData data, List items) {
        upGradeDatas = items;
        firmWare = data;
    }

    public void setInformation(List items) {
        informations = items;
    }

    public void startUpdate() {
    }

    public void stopUpdate() {
    }

    public void upDateReturn() {
    }
}
