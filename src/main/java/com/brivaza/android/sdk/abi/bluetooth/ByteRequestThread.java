package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Sends one byte to protocolHelper.sendControlFrame from its own new thread.
 */
final class ByteRequestThread extends Thread {
	final BloodPressureDevice owner;
	private final byte value;

	ByteRequestThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}

	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}
}
