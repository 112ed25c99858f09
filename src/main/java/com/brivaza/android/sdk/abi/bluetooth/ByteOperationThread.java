package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Passes one byte to protocolHelper.sendControlFrame on its own new thread.
 */
final class ByteOperationThread extends Thread {
	final BloodPressureDevice owner;
	private final byte value;

	ByteOperationThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}

	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}
}
