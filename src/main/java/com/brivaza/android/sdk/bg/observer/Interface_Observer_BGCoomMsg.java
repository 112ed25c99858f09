/*
 * Callbacks for headset plug changes and for device connect or disconnect, each device identified
 * by MAC and name.
 */
package com.brivaza.android.sdk.bg.observer;

public interface Interface_Observer_BGCoomMsg {
	public void msgHeadsetPullOut();// 耳机拔出
	public void msgHeadsetPluIn();// 耳机插入
	public void msgDeviceConnect_Bg(String sMac, String sDeviceName);
	public void msgDeviceDisconnect_Bg(String sMac, String sDeviceName);
}
