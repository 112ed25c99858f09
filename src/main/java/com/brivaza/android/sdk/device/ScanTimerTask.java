package com.brivaza.android.sdk.device;

import android.content.Intent;

/**
 * Ends the classic discovery that scanDevice started and broadcasts MSG_BT_IDLE, on which
 * DeviceReceiver starts the BLE scan (or, without BLE, the next discovery).
 */
final class ScanTimerTask extends java.util.TimerTask {

	final DeviceManager manager;

	ScanTimerTask(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.bluetoothAdapter.isDiscovering()) {
			manager.bluetoothAdapter.cancelDiscovery();
		}
		manager.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
	}
}
