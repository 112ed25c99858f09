/*
 * Contract for LPCBT service implementations. It defines the name substrings used to recognise
 * device types, numeric status codes, and the connect, discovery, scan and send operations. The
 * connected-device map, keyed by MAC address without colons, is one static instance shared by
 * every implementation.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface LPCBTService {

	String BLE_AM3S_NAME = "AM3S";

	String BLE_AM3_NAME = "Activity";

	String BLE_HS4_NAME = "Body Scale";

	String BLE_PO3_NAME = "Pulse";

	int LPCBTDEVICE_CONNECTED = 102;

	int LPCBTDEVICE_DISCONNECT = 103;

	int LPCBTDEVICE_FAIL = 105;

	int LPCBTDEVICE_FOUND = 101;

	int LPCBTDEVICE_IDPS = 106;

	int LPCBTDEVICE_SUCCESS = 104;

	Map mapBluetooth40DeviceConnected = new ConcurrentHashMap();

	void connect(BluetoothDevice lpcbtDevice, boolean refreshType);

	void disconnect(BluetoothDevice lpcbtDevice);

	void discoverService();

	Context getContext();

	DeviceInfo getiDPS();

	void scanLpcbtDevice();

	void sendData(BluetoothDevice lpcbtDevice, byte[] data, CommandFrame callback);

	void stopLpcbtDevice();
}
