package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.content.Context;

import com.brivaza.android.sdk.am.parser.ActivityDataParser;

final class SleepDataThreadS extends Thread {
	final AM3SControl control;
	private final byte[] data;

	SleepDataThreadS(AM3SControl paramAM3SControl, byte[] paramArrayOfByte) {
		this.control = paramAM3SControl;
		this.data = paramArrayOfByte;
	}

	/**
	 * Parses sleep data off the caller's thread and gives the result to the observer. The address
	 * loses its colons, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
	 */
	public void run() {
		BrivazaAM3SObserver localBrivazaAM3SObserver = this.control.observer;
		Context localContext = this.control.context;
		String str1 = this.control.user;
		int i = AM3Control.userId;
		String str2 = this.control.getDevice().getAddress().replaceAll(":", "");
		localBrivazaAM3SObserver.msgSleepData_AM3s(ActivityDataParser
				.parseSleepData(localContext, str1, str2, this.data));
	}
}
