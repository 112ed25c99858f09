package com.brivaza.android.sdk.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivaza.android.sdk.ble.manager.ServiceController;

/**
 * Connection to the bound LPCBT service: gives it the context, starts its BLE layer and keeps it as
 * DeviceManager's lpcbtService, which the scan cycle then drives.
 */
class Lpcbt43ServiceConnection implements ServiceConnection {

	final DeviceManager manager;

	Lpcbt43ServiceConnection(DeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		ServiceController controller = (ServiceController) binder;
		controller.setContext(manager.context);
		controller.initLpcbt();
		manager.lpcbtScanCallback = controller;
		manager.lpcbtService = controller.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
