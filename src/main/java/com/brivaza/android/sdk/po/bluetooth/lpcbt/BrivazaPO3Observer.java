/*
 * Callbacks PO3Control uses to report status codes, battery level and formatted measurement
 * strings.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

/**
 * 观察者
 */
public interface BrivazaPO3Observer {

	void msgUserStatus(int status);

	void msgBattery(int n);

	void msgRealtimeData(String data);

	void msgHistroyData(String data);

	void msgResultData(String data);

}
