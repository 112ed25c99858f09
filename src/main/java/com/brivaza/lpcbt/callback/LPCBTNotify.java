/*
 * Subject side of the listener pattern. It attaches and detaches listeners and fans out each event
 * to them. Most notify methods take no event data, because implementations read it from the LPCBT
 * given to attach.
 */
package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBT;

public interface LPCBTNotify {

	// Observers
	public void attach(LPCBT This, LPCBTCallBack stub);

	public void detach(LPCBTCallBack stub);

	public void onScanResultNotifyObserver();

	public void onConnectionStateChangeNotifyObserver();

	public void onServicesDiscoveredNotifyObserver(boolean isDiscovered);

	public void onCharacteristicChangedNotifyObserver(BluetoothDevice device);

	public void onCharacteristicReadNotifyObserver(boolean results);

	public void onDescriptorReadNotifyObserver();

	public void onDescriptorWrite();
}
