package com.brivaza.android.sdk.hs.wifi;

import java.util.TimerTask;

final class RunningCheckTask extends TimerTask {
	final WiFiCommManager manager;

	RunningCheckTask(WiFiCommManager wiFiCommManager) {
		this.manager = wiFiCommManager;
	}

	@Override
	public void run() {
		// Restarts the timer only while WiFiCommManager.isRunning is false.
		if (!WiFiCommManager.isRunning) {
			this.manager.startTimer();
		}
	}
}
