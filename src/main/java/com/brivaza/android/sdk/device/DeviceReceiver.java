/*
 * Receives Bluetooth system broadcasts and the package-prefixed actions registered by
 * DeviceManager.initReceiver, and drives the scan-and-connect cycle. A bonded, named device found
 * by classic discovery stops the scan and its timer, then goes to a family manager chosen by a
 * substring of its name. Connecting, connected and disconnect broadcasts maintain the manager's
 * two connecting-MAC maps and decide whether to restart classic discovery or the BLE service scan.
 * Adapter state changes and a home-key dialog close stop or restart scanning.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.log.LogWriter;

final class DeviceReceiver extends BroadcastReceiver 
{
	final DeviceManager manager;
	final String reasonKey;
	final String homeKeyValue;
	DeviceReceiver(DeviceManager deviceManager){
		this.manager=deviceManager;
		// Extra key and value compared against the ACTION_CLOSE_SYSTEM_DIALOGS broadcast at the
		// end of onReceive.
		reasonKey = "reason";
		homeKeyValue = "homekey";
	}
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// 当Discovery发现了一个蓝牙设备，Discovery开始这个动作会被执行
		if (BluetoothDevice.ACTION_FOUND.equals(action))
		{
			BluetoothDevice mBluetoothDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			LogWriter.info("DeviceManager", "found device: name:"
					+ mBluetoothDevice.getName() + " --- mac: "
					+ mBluetoothDevice.getAddress());
			// Unbonded or unnamed devices are ignored; this check must come before the name
			// matching below, which calls getName repeatedly.
			if (mBluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED
					|| mBluetoothDevice.getName() == null)// 如果搜索到的设备还没有配对或者没有名字,什么都不干
			{
				return;
			}

			// 连接前先停止搜索
			if (manager.bluetoothAdapter.isDiscovering())// 正在搜索时取消搜索
			{
				manager.bluetoothAdapter.cancelDiscovery();
			}
			// Cancelling and nulling the task and timer stops the ScanTimerTask scheduled by
			// scanDevice from firing while the connection is set up.
			if (manager.scanTask != null) {
				manager.scanTask.cancel();
				manager.scanTask = null;
			}
			if (manager.scanTimer != null) {
				manager.scanTimer.cancel();
				manager.scanTimer = null;
			}
			
			// Names are matched by substring in this order, so a name containing both BP5 and BP7
			// takes the BP5 branch; BP5 devices are offered to both the ABI and BP managers.
			if (mBluetoothDevice.getName().contains("BP5"))
			{
				manager.abiCommManager.startConnect(mBluetoothDevice);

				manager.bpCommManager.startConnect(mBluetoothDevice);
				// 开始连接
			} else if (mBluetoothDevice.getName().contains("BP7"))
			{
				manager.bpCommManager.startConnect(mBluetoothDevice);
			} else if (mBluetoothDevice.getName().contains("BG5"))
			{

				// A stored value of "0" or an empty one means no EE yet: it is fetched first and
				// this thread sleeps 3000 ms, blocking onReceive, before the connect call.
				String version = manager.getEE(mBluetoothDevice.getAddress());
				if (version != null && (version.equals("0") | version.equals(""))) 
				{// 本地没有EE时先获取EE，再连接
					manager.bgCommManager.getBg5EE(mBluetoothDevice);
					SystemClock.sleep(3000);
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("本地EE信息：");
					sb.append(version);
				}
				manager.bgCommManager.ConnectBluetoothDevice(mBluetoothDevice);
			} else if (mBluetoothDevice.getName().contains("iHealth HS3")
					|| mBluetoothDevice.getName().contains("iHealth HS5")
					|| mBluetoothDevice.getName().contains("HS4S")
			) {
				// 开始连接
				manager.hsCommManager.startBlueToothConnect(mBluetoothDevice);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) // 当Discovery搜索完成会调用这个动作
		{
			
		} else if(DeviceManager.MSG_BT_CONNECTING_DEVICE.equals(action))
		{
			String mac=intent.getStringExtra("mac");
			// Records the MAC as connecting over classic Bluetooth.
			manager.bt3ConnectingDevices.put(mac, mac);
		}else if(DeviceManager.MSG_BLE_CONNECTING_DEVICE.equals(action))
		{
			String mac=intent.getStringExtra("mac");
			manager.bleConnectingDevices.put(mac, mac);
		}else if(DeviceManager.MSG_CONNECTED_DEVICE.equals(action))
		{
			//  将已连接设备的mac进行删除
			String mac=intent.getStringExtra("mac");
			// Removed from both maps because the transport is not known here, then classic
			// discovery restarts to look for further devices.
			manager.bt3ConnectingDevices.remove(mac);
			manager.bleConnectingDevices.remove(mac);	
			
			//然后重新进行搜索蓝牙设备
			manager.scanDevice();
		}else if(DeviceManager.MSG_DISCONNECT_DEVICE.equals(action))
		{
			String disconnectDevice=intent.getStringExtra("mac");
			String disconnetDeviceType=intent.getStringExtra("type");
			//移除已断开连接的bp设备
			if(disconnectDevice!=null&&disconnetDeviceType!=null&&disconnetDeviceType.equals("BP5"))
			{
				BPCommManager.mapBPDeviceConnected.remove(disconnectDevice);
				manager.bpObserver.notifyDeviceDisconnect(disconnectDevice, "BP5");
			}
			else if(disconnectDevice!=null&&disconnetDeviceType!=null&&disconnetDeviceType.equals("BP7"))
			{
				BPCommManager.mapBPDeviceConnected.remove(disconnectDevice);
				manager.bpObserver.notifyDeviceDisconnect(disconnectDevice, "BP7");
			}
			
			// A MAC found in the classic connecting set leads to a BLE scan unless torn down; any
			// other MAC leaves the BLE set and classic discovery restarts.
			boolean isBt3Con=false;
			if(manager.bt3ConnectingDevices.remove(disconnectDevice)!=null) {
				isBt3Con = true;
			}
			if (isBt3Con) {
				if (!DeviceManager.destroy) {
					manager.lpcbtService.scanLpcbtDevice();
				}
			}else{
				manager.bleConnectingDevices.remove(disconnectDevice);
				manager.scanDevice();
			}	
		}
		
		else if(DeviceManager.MSG_BLE_IDLE.equals(action))
		{
			//BLE空闲时搜索经典蓝牙设备
			manager.scanDevice();		
		}else if(DeviceManager.MSG_BT_IDLE.equals(action))
		{
			// BT idle hands over to a BLE scan when BLE is supported, while BLE idle always
			// returns to classic discovery, so the two idle messages make the scans alternate.
			if(!manager.isBleSupported())//不支持BLE时搜索经典蓝牙设备
			{
				manager.scanDevice();
			}else{//否则搜索BLE设备
				if(!DeviceManager.destroy)
				{
					manager.lpcbtService.scanLpcbtDevice();
				}
						
			}
		}else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Turning on restarts discovery only if the home key has not been pressed.
			if (manager.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				// 蓝牙关闭时停止搜索
				manager.cancelScanDevice();
			}else if (manager.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && !DeviceManager.isHomeKey()) {
				manager.scanDevice();
			}
		}else if(Hs4sControl.MSG_HS4S_DISCONNECT.equals(action))
		{
            String  mac=intent.getStringExtra(Hs4sControl.MSG_HS4S_MAC);
            //移除已断开连接的HS4S设备
            HSCommManager.mapHS4SDeviceConnected.remove(mac);
		}
		// Sits outside the else-if chain, so it is tested for every action; only the "homekey"
		// reason sets the flag and stops both Bluetooth scanning and the WiFi timer and socket.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(reasonKey);
			if (reason != null) {
				if (reason.equals(homeKeyValue)) {
					DeviceManager.setHomeKey(true);
					manager.cancelScanDevice();
					manager.wifiCommManager.cancelWifi_timer();
					manager.wifiCommManager.closeUdpSoket();
				}
			}
		}
		
		
	}
}
