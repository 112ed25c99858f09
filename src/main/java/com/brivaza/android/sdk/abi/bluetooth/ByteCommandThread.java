package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.sendControlFrame with its one byte off the caller's thread.
 */
final class ByteCommandThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteCommandThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
