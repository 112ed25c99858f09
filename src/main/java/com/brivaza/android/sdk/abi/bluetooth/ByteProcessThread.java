package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Passes the stored byte to protocolHelper.handleCommand on a separate thread.
 */
final class ByteProcessThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.handleCommand(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteProcessThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
