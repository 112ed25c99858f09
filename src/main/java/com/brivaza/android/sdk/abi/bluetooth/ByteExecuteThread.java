package com.brivaza.android.sdk.abi.bluetooth;

/**
 * Runs protocolHelper.sendControlFrame with the stored byte on a separate thread.
 */
final class ByteExecuteThread extends Thread {
	final BloodPressureDevice owner;
	private final byte value;

	ByteExecuteThread(BloodPressureDevice bloodPressureDevice, byte byte0) {
		owner = bloodPressureDevice;
		value = byte0;
	}

	@Override
	public final void run() {
		owner.protocolHelper.sendControlFrame(value);
	}
}
