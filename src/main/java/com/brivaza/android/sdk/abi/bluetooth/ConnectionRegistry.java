/*
 * Shared static collections; BluetoothSocketThread removes its device from connectionMap when its
 * socket fails.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import java.util.ArrayList;
import java.util.HashMap;

// A registry/manager for device connections
public final class ConnectionRegistry {
    public static HashMap connectionMap = new HashMap();
    public static ArrayList deviceList = new ArrayList();

}
