package com.brivaza.android.sdk.device;

import android.os.Build;

/**
 * Started by initReceiver when BLE is supported: binds the LPCBT service, LPCBT43Service on the
 * Android 4.3 GATT API (API 18 and later), else LPCBT422Service on the Samsung BLE SDK.
 */
final class WifiStartThread extends Thread {

	final DeviceManager manager;

	WifiStartThread(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT >= 18) {
			manager.bindLpcbt43Service();
		} else {
			manager.bindLpcbt422Service();
		}
	}
}
