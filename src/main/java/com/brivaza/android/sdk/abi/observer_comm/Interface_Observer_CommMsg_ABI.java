/*
 * Callbacks for a device connecting or disconnecting, each carrying two strings and an integer
 * result.
 */
package com.brivaza.android.sdk.abi.observer_comm;

public interface Interface_Observer_CommMsg_ABI {
	public void msgDeviceConnect_ABI(String address, String name, int result);
	public void msgDeviceDisconnect_ABI(String address, String name, int result);
}
