package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class SleepDataThread extends Thread {
	final AM3Control control;
	private final byte[] data;

	SleepDataThread(AM3Control paramAM3SControl, byte[] paramArrayOfByte) {
		this.control = paramAM3SControl;
		this.data = paramArrayOfByte;
	}

	/**
	 * Parses sleep data off the caller's thread and gives the result to the observer. The address
	 * loses its colons, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
	 */
	public void run() {
		BrivazaAM3Observer localBrivazaAM3SObserver = this.control.observer;
		Context localContext = this.control.context;
		String str1 = this.control.deviceId;
		int i = AM3Control.userId;
		String str2 = this.control.getDevice().getAddress().replaceAll(":", "");
		localBrivazaAM3SObserver.msgSleepData_AM3(ActivityDataParser
				.parseSleepData(localContext, str1, str2, this.data));
	}
}
