package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.handleCommand with its one byte off the caller's thread.
 */
final class ByteCommandThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.handleCommand(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteCommandThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
