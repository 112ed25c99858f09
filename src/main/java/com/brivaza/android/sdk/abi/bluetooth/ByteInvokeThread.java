package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Calls protocolHelper.sendControlFrame with one byte away from the caller's thread.
 */
final class ByteInvokeThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteInvokeThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
