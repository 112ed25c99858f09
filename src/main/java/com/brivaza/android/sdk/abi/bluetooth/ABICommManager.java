package com.brivaza.android.sdk.abi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.brivaza.android.sdk.abi.observer_comm.CommMsgNotifier;
import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.log.LogWriter;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects the ABI's cuffs (BP5 monitors): an SPP socket, its reader thread, the handshake, then
 * the function info that tells the cuff's arm (deviceMode 0 primary, 1 secondary). A connected
 * cuff goes into that holder of the one ABIControl and is announced to msgSubject.
 */
public class ABICommManager {

	private final Context context;
	private final String appId;
	private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public CommMsgNotifier msgSubject = new CommMsgNotifier();
	public static ABIControl abiControl;

	public ABICommManager(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		abiControl = new ABIControl(msgSubject);
	}

	/**
	 * A found BP5 is taken as a cuff only when an app listens through initABIStateCallback, and
	 * only when no manager has linked it yet; else it is left to BPCommManager as a BP monitor.
	 */
	public void startConnect(BluetoothDevice device) {
		if (ConnectionRegistry.connectionMap.get(device) != null || !msgSubject.hasListeners()
				|| BPCommManager.mapBPDeviceConnected.get(device.getAddress().replace(":", "")) != null) {
			return;
		}
		BluetoothSocket socket = null;
		try {
			socket = device.createRfcommSocketToServiceRecord(sppUuid);
			socket.connect();
			BluetoothSocketThread thread = new BluetoothSocketThread(device, socket);
			thread.start();
			BloodPressureDevice cuff = new BloodPressureDevice(appId, context, thread, abiControl);
			if (cuff.authenticate() && cuff.requestData(3)) {
				ConnectionHolder holder = abiControl.holder(cuff.deviceMode);
				holder.setIndex(cuff.deviceMode);
				holder.setDevice(device);
				holder.setConnection(cuff);
				holder.setConnected(true);
				ConnectionRegistry.connectionMap.put(device, cuff);
				msgSubject.notifyConnect(device.getAddress().replace(":", ""), device.getName(), cuff.deviceMode);
				return;
			}
			LogWriter.error("ABICommManager", "handshake failed: " + device.getAddress());
		} catch (IOException e) {
			LogWriter.error("ABICommManager", "connect failed: " + e.getMessage());
		}
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}
}
