/*
 * Keeps listeners and relays each event to them, reading event data from the LPCBT last passed to
 * attach. Each notify method reads its values once, then loops over a cloned list, so listeners
 * attaching or detaching during delivery do not disturb the loop. attach must run before any
 * notify method except onDescriptorWrite, since otherwise lpcbt is null.
 */
package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBT;

import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

public class LPCBTNotifyImpl implements LPCBTNotify{

	private Vector<LPCBTCallBack> vector = new Vector<LPCBTCallBack>();
	/**
	 * Replaced on every attach, so if listeners come from several LPCBT objects, only the latest
	 * is used as the data source.
	 */
	private LPCBT lpcbt;
	
	public Enumeration<LPCBTCallBack> observers() {
		Vector<LPCBTCallBack> tmp = (Vector<LPCBTCallBack>) vector.clone();
		return tmp.elements();
	}
	
	// Observers
	public void attach(LPCBT This, LPCBTCallBack stub) {
		vector.add(stub);
		lpcbt = This;
	}

	public void detach(LPCBTCallBack stub) {
		// Vector.remove drops only the first equal entry, so a listener attached twice still gets
		// each event once after one detach.
		vector.remove(stub);
	}

	public void onScanResultNotifyObserver() {
		BluetoothDevice lpcbtDevice 	= lpcbt.getLpcbtDevice();
		int rssi 						= lpcbt.getRssi();
		byte[] scanRecord 				= lpcbt.getScanRecord();
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().onScanResult(lpcbtDevice, rssi, scanRecord);
		}
	}

	public void onConnectionStateChangeNotifyObserver() {
		BluetoothDevice lpcbtDevice 	= lpcbt.getLpcbtDevice();
		int status 						= lpcbt.getStatus();
		int newState	 				= lpcbt.getNewState();
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().onConnectionStateChange(lpcbtDevice, status, newState);
		}
	}

	
	public void onServicesDiscoveredNotifyObserver(boolean isDiscovered) {
		BluetoothDevice lpcbtDevice 	= lpcbt.getLpcbtDevice();
		boolean discoverAll_success 	= isDiscovered;
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			// status 1 means all services were discovered, 0 means they were not
			if(discoverAll_success)
				e.nextElement().onServicesDiscovered(lpcbtDevice, 1);
			else
				e.nextElement().onServicesDiscovered(lpcbtDevice, 0);
		}
	}
	
	/**
	 * Unlike the other notify methods, the device comes from the caller rather than from lpcbt;
	 * the changed value still comes from lpcbt.
	 */
	public void onCharacteristicChangedNotifyObserver(BluetoothDevice device) {
		byte[] characteristicChangedValue 	= lpcbt.getCharacteristicChangedValue();
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().onCharacteristicChanged(device, characteristicChangedValue);
		}
	}
	
	public void onCharacteristicReadNotifyObserver(boolean results) {
		byte[] characteristicReadValue 		= lpcbt.getCharacteristicReadValue();
		UUID charUuid							= lpcbt.getCharUuid();
		// This is the same getStatus used for connection-state events, so it reflects whatever
		// lpcbt holds when this runs.
		int status 							= lpcbt.getStatus();
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().
			onCharacteristicRead(characteristicReadValue, charUuid,status,results);
		}
	}

	public void onDescriptorReadNotifyObserver() {
		byte[] descriptorReadValue 		= lpcbt.getDescriptorReadValue();
		// Uses the same getCharUuid as characteristic reads; no separate descriptor identifier is
		// passed on.
		UUID charUuid					= lpcbt.getCharUuid();
		int status 						= lpcbt.getStatus();
		
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().
			onDescriptorRead(descriptorReadValue, charUuid, status);
		}
	}
	
	public void onDescriptorWrite() {
		for (Enumeration<LPCBTCallBack> e = observers(); e.hasMoreElements();) {
			e.nextElement().onDescriptorWrite();
		}
	}
}
