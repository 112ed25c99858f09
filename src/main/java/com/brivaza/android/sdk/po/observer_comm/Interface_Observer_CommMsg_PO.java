/*
 * Receives connect and disconnect notices for a device, each carrying its address and name.
 */
package com.brivaza.android.sdk.po.observer_comm;

public interface Interface_Observer_CommMsg_PO {

	public void msgDeviceDisconnect_Po(String addr, String name);
	public void msgDeviceConnect_Po(String addr, String name);
}
