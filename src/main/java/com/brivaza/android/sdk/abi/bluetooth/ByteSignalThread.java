package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.sendControlFrame for its one byte off the caller's thread.
 */
final class ByteSignalThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteSignalThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
