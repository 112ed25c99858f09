package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.ble.manager.ConnectCallback;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;

import java.util.Enumeration;

/**
 * Tells of a BLE device that the LPCBT service connected (result 1) or lost (0): the broadcast
 * MSG_CONNECTED_DEVICE or MSG_DISCONNECT_DEVICE with the MAC without colons, and the family's
 * observers registered through DeviceManager.
 */
final class LpcbtCallback extends ConnectCallback {

	final DeviceManager manager;

	LpcbtCallback(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConnectResult(BluetoothDevice device, int result) {
		String mac = device.getAddress().replace(":", "");
		String name = device.getName() == null ? "" : device.getName();
		// Same order as LPCBT43Service.onConnectionStateChange picks the control.
		String type = name.contains(LPCBTService.BLE_PO3_NAME) ? "PO3"
				: name.contains("Body") ? "HS4"
				: name.contains(LPCBTService.BLE_AM3S_NAME) ? "AM3S"
				: name.contains(LPCBTService.BLE_AM3_NAME) ? "AM3" : name;
		if (result == 1) {
			manager.context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", mac));
		} else {
			manager.context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", mac)
					.putExtra("type", type));
		}
		if ("PO3".equals(type) && manager.poObserver != null) {
			Enumeration observers = manager.poObserver.getObservers();
			while (observers.hasMoreElements()) {
				Interface_Observer_CommMsg_PO observer = (Interface_Observer_CommMsg_PO) observers.nextElement();
				if (result == 1) {
					observer.msgDeviceConnect_Po(mac, type);
				} else {
					observer.msgDeviceDisconnect_Po(mac, type);
				}
			}
		} else if (type.startsWith("AM3") && manager.amObserver != null) {
			if (result == 1) {
				manager.amObserver.notifyDeviceConnect(mac, type);
			} else {
				manager.amObserver.notifyDeviceDisconnect(mac, type);
			}
		} else if ("HS4".equals(type) && manager.hsObserver != null) {
			if (result == 1) {
				manager.hsObserver.notifyDeviceConnect(mac, type);
			} else {
				manager.hsObserver.notifyDeviceDisconnect(mac, type);
			}
		}
	}
}
