/*
 * Callback set for ABI-mode events; most methods take an errcode ahead of their value, while
 * msgZeroIng, msgZeroOver, msgInden and msgUserStatus have no errcode.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface Interface_Observer_BluetoothAbi {
	public void msgError(int errcode, int value);
	public void msgBattery(int errcode, int value);
	public void msgAngle(int errcode, int value);
	public void msgZeroIng();
	public void msgZeroOver();
	public void msgInden();
	public void msgPowerOff(int errcode);
	public void msgMeasure(int errcode, int index, int[] msg, boolean res);
	public void msgResult(int errcode, int[] ret);
	public void msgPressure(int errcode, int value);
	public void msgUserStatus(int status);
}
