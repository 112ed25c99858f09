/*
 * Callback for a device disconnect, given the device's MAC and name.
 */
package com.brivaza.android.sdk.bg.listener;

public interface DisconnectListener {
	public void msgDisconnect(String sMac, String sDeviceName);
}
