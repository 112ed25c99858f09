/*
 * Thread that, when started, calls sendControlFrame on the device's protocolHelper with the stored
 * command byte, off the caller's thread.
 */
package com.brivaza.android.sdk.abi.bluetooth;

final class CommandSendThreadB
extends Thread {
    final BloodPressureDevice device;
    private final byte command;

    CommandSendThreadB(BloodPressureDevice device, byte command) {
        this.device = device;
        this.command = command;
    }

    @Override
    public final void run() {
        this.device.protocolHelper.sendControlFrame(this.command);
    }
}
