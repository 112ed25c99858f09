package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Hands its one byte to protocolHelper.sendControlFrame on a separate thread.
 */
final class ByteDispatchThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteDispatchThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
