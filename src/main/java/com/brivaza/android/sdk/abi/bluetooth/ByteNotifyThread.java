package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.sendControlFrame with its one byte off the caller's thread.
 */
final class ByteNotifyThread extends Thread {
	final BloodPressureDevice owner;
	private final byte value;

	ByteNotifyThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}

	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}
}
