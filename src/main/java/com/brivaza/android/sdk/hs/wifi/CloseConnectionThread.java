/*
 * Closes one device connection off the calling thread by casting the map entry's value to
 * HS5WiFiControl and calling CloseConnection.
 */
package com.brivaza.android.sdk.hs.wifi;

import java.util.Map;

final class CloseConnectionThread extends Thread {
	private final Map.Entry entry;
	final WiFiCommManager manager;

	CloseConnectionThread(WiFiCommManager wiFiCommManager, Map.Entry entry) {
		this.manager = wiFiCommManager;
		this.entry = entry;

	}

	@Override
	public void run() {
		((HS5WiFiControl) this.entry.getValue()).CloseConnection();
	}
}
