package com.brivaza.android.sdk.hs.wifi;

import java.util.TimerTask;

final class RunningCheckTask extends TimerTask {
	final WiFiCommManager manager;

	RunningCheckTask(WiFiCommManager wiFiCommManager) {
		this.manager = wiFiCommManager;
	}

	@Override
	public void run() {
		// Each tick refreshes the online devices and broadcasts the query, while
		// WiFiCommManager.isRunning is false.
		if (!WiFiCommManager.isRunning) {
			WiFiCommManager.refreshOnlineDevices(this.manager);
		}
	}
}
