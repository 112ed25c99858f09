package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.sendControlFrame for a single byte on a separate thread.
 */
final class ByteTriggerThread extends Thread {
	final BloodPressureDevice owner;
	private final byte value;

	ByteTriggerThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}

	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}
}
