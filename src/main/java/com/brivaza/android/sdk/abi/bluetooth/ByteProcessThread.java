package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Passes the stored byte to protocolHelper.sendControlFrame on a separate thread.
 */
final class ByteProcessThread extends Thread {
	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}

	final BloodPressureDevice owner;
	private final byte value;

	ByteProcessThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}
}
