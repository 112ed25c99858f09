package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.abi.observer.bluetooth.AbiNotifier;
import com.brivaza.android.sdk.abi.observer.bluetooth.Interface_Observer_BluetoothAbi;
import com.brivaza.android.sdk.abi.observer_comm.CommMsgNotifier;

/**
 * The ABI (ankle-brachial index) device that DeviceManager.getABIDevice returns: two cuffs, the
 * primary (deviceMode 0) and the secondary (1). Their events reach the attached observer with the
 * cuff's mode as first argument; a cuff that powers off is announced as disconnected.
 */
public class ABIControl implements AbiNotifier {

	ConnectionHolder primaryHolder = new ConnectionHolder();
	ConnectionHolder secondaryHolder = new ConnectionHolder();
	private final CommMsgNotifier msgSubject;
	private Interface_Observer_BluetoothAbi observer;

	ABIControl(CommMsgNotifier msgSubject) {
		this.msgSubject = msgSubject;
	}

	ConnectionHolder holder(int mode) {
		return mode == 0 ? primaryHolder : secondaryHolder;
	}

	public void attach(Interface_Observer_BluetoothAbi observer) {
		this.observer = observer;
	}

	/** Authorizes "OpenApiBP" for each connected cuff; a granted answer starts its measurement. */
	public void startMeasure(Context context, String clientId, String clientSecret) {
		for (int mode = 0; mode < 2; mode++) {
			if (holder(mode).isConnected())
				holder(mode).getConnection().startOpenApi(context, clientId, clientSecret);
		}
	}

	public void queryResult() {
		new Thread(new PrimaryResultTask(this)).start();
		new Thread(new SecondaryResultTask(this)).start();
	}

	public void queryStatus() {
		new Thread(new PrimaryStatusTask(this)).start();
		new Thread(new SecondaryStatusTask(this)).start();
	}

	public void queryWarning() {
		new Thread(new PrimaryWarningTask(this)).start();
		new Thread(new SecondaryWarningTask(this)).start();
	}

	/** Reads each connected cuff's battery and reports it as msgBattery(mode, level). */
	public void getBattery() {
		for (int mode = 0; mode < 2; mode++) {
			if (holder(mode).isConnected()) {
				BloodPressureDevice cuff = holder(mode).getConnection();
				cuff.readBattery();
				observer.msgBattery(mode, cuff.getBattery());
			}
		}
	}

	/** The connected cuff of that mode (0 primary, 1 secondary), or null. */
	public BloodPressureDevice getDevice(int mode) {
		return holder(mode).isConnected() ? holder(mode).getConnection() : null;
	}

	@Override
	public void notifyObserverPowerOff(Object mode) {
		ConnectionHolder holder = holder((Integer) mode);
		holder.setConnected(false);
		msgSubject.notifyDisconnect(holder.device.getAddress().replace(":", ""), holder.device.getName(), (Integer) mode);
		if (observer != null)
			observer.msgPowerOff((Integer) mode);
	}

	@Override
	public void notifyObserverMeasureFinish(Object mode) {
	}

	@Override
	public void notifyObserverMeasure(Object mode, int value, int[] data, boolean res) {
		observer.msgMeasure((Integer) mode, value, data, res);
	}

	@Override
	public void notifyObserverAngle(Object mode, int value) {
		observer.msgAngle((Integer) mode, value);
	}

	@Override
	public void notifyObserverPressure(Object mode, int value) {
		observer.msgPressure((Integer) mode, value);
	}

	@Override
	public void notifyObserverResult(Object mode, int[] result) {
		observer.msgResult((Integer) mode, result);
	}

	@Override
	public void notifyObserverErrorMsg(Object mode, int value) {
		observer.msgError((Integer) mode, value);
	}

	@Override
	public void notifyObserverZoreIng(Object mode) {
		observer.msgZeroIng();
	}

	@Override
	public void notifyObserverZoreOver(Object mode) {
		observer.msgZeroOver();
	}

	@Override
	public void notifyObserverUserStatus(int value) {
		observer.msgUserStatus(value);
	}
}
