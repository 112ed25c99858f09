package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Calls protocolHelper.sendControlFrame with one byte on its own new thread.
 */
final class ByteSubmitThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteSubmitThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
