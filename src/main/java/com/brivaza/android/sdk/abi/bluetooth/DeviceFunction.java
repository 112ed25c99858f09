/*
 * Holds four public boolean flags, all false by default, with no behaviour of its own.
 */
package com.brivaza.android.sdk.abi.bluetooth;

public class DeviceFunction {
    public boolean isoffLinedata = false;
    public boolean offLinedata = false;
    public boolean isbacktoConnect = false;
    public boolean backtoConnect = false;

    public DeviceFunction() {
    }
}
