/*
 * Listener contract for Bluetooth LE events from a device: scan results, connection changes,
 * service discovery, characteristic changes and reads, and descriptor reads and writes.
 * LPCBTNotifyImpl invokes these on every attached listener.
 */
package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public interface LPCBTCallBack {

	public void onScanResult(BluetoothDevice lpcbtDevice, int rssi, byte[] scanRecord); 	// Observers
	public void onConnectionStateChange(BluetoothDevice lpcbtDevice, int status, int newState);
	/**
	 * When called from LPCBTNotifyImpl, status is 1 or 0 and is not the platform's own status
	 * code.
	 */
	public void onServicesDiscovered(BluetoothDevice lpcbtDevice, int status);
	public void onCharacteristicChanged(BluetoothDevice lpcbtDevice, byte[] characteristicChangedValue);
	public void onCharacteristicRead(byte[] characteristicReadValue, UUID charUuid, int status, boolean results);
	public void onDescriptorRead(byte[] descriptorReadValue, java.util.UUID charUuid, int status);
	public void onDescriptorWrite();
}
