package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.listener.BluetoothErrorListener;
import com.brivaza.android.sdk.hs.observer_comm.CommSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects the scales that use classic Bluetooth: HS3 and HS5 over a BluetoothTransport, HS4S
 * through its Hs4sControl. Connected controls live in the static maps, keyed by the address without
 * colons; msgSubject announces connects and disconnects of HS3 and HS5 (HS4S broadcasts its own).
 */
public class HSCommManager implements BluetoothErrorListener {

	public static Map mapHS3DeviceConnected = new ConcurrentHashMap();
	public static Map mapHS5DeviceConnected = new ConcurrentHashMap();
	public static Map mapHS4SDeviceConnected = new ConcurrentHashMap();

	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public CommSubject msgSubject = new CommSubject();
	boolean debugEnabled = false;
	List devices = new ArrayList();
	private Context context;
	private BroadcastReceiver receiver;

	private static final class Holder {
		static final HSCommManager INSTANCE = new HSCommManager();
	}

	public static HSCommManager getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Replaces msgSubject, so observers attach after init.
	 */
	public void init(Context context) {
		this.context = context;
		this.msgSubject = new CommSubject();
		this.receiver = new BluetoothDiscoveryReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(this.receiver, filter);
	}

	public void unRegister() {
		if (this.receiver != null) {
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}

	/**
	 * Ends with MSG_CONNECTED_DEVICE when the scale is linked, else with MSG_BT_IDLE. An address
	 * that is already connected is left alone.
	 */
	public void startBlueToothConnect(BluetoothDevice device) {
		String name = device.getName();
		String mac = device.getAddress().replace(":", "");
		if (mapHS3DeviceConnected.containsKey(mac) || mapHS5DeviceConnected.containsKey(mac)
				|| mapHS4SDeviceConnected.containsKey(mac)) {
			this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			return;
		}
		if (name.contains("HS4S")) {
			// The scale's own handshake puts it in the map and broadcasts MSG_HS4S_CONNECTED.
			Hs4sControl.connect(new Hs4sControl(this.context, device), device.getAddress(), name);
			this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			return;
		}
		BluetoothTransport transport;
		BluetoothSocket socket = null;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			transport = new BluetoothTransport(device, socket);
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			return;
		}
		transport.errorNotifier.addListener(this);
		transport.start();
		String type;
		if (name.contains("HS3")) {
			type = "HS3";
			mapHS3DeviceConnected.put(mac, new HS3Control(this.context, transport));
		} else {
			type = "HS5";
			mapHS5DeviceConnected.put(mac, new HS5Control(transport));
		}
		this.msgSubject.notifyDeviceConnect(mac, type);
		this.context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", mac));
	}

	/**
	 * The link of an HS3 or HS5 broke: its control leaves the map and the observers are told.
	 */
	@Override
	public void msgErr(BluetoothDevice device) {
		String mac = device.getAddress().replace(":", "");
		String type = mapHS3DeviceConnected.remove(mac) != null ? "HS3"
				: mapHS5DeviceConnected.remove(mac) != null ? "HS5" : null;
		if (type != null) {
			this.msgSubject.notifyDeviceDisconnect(mac, type);
			this.context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", mac)
					.putExtra("type", type));
		}
	}
}
