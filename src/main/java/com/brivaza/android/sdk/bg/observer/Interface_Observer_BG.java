/*
 * Callbacks for meter events: user status, readiness, strip insertion and removal, error codes,
 * the blood prompt, the reading value and power-off.
 */
package com.brivaza.android.sdk.bg.observer;

public interface Interface_Observer_BG {
	public void msgUserStatus(int status);
	public void msgDeviceReady_new();
	public void msgBGStripIn();
	public void msgBGStripOut();
	
	//errorMsg
	public void msgBGError(int errorMsg);
	//加血
	public void msgBGGetBlood();
	public void msgBGResult(int bgValue);//测量结果
	public void msgBGPowerOff();
}
