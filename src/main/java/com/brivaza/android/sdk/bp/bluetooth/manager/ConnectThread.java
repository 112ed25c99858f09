/*
 * Runs the USB handshake off the caller's thread. It creates a UsbAuthenticator, and when
 * connectUsb succeeds it marks the manager connected, sets the UART port to count the checksum in
 * frame lengths, takes the controller stored under "000001", records its identity strings in a
 * DeviceInfo, then asks for battery level and FunctionInfo(1). On failure it clears the checksum
 * and isInden flags. Both paths end by resetting connecting, which UsbScanTask checks before it
 * starts another attempt.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import com.brivaza.android.sdk.bp.control.UsbAuthenticator;
import com.brivaza.android.sdk.bp.usb.USBControlForBP;

/**
 * 连接用的线程
 */
final class ConnectThread extends Thread {

    final BPDeviceManager manager;

    ConnectThread(BPDeviceManager manager) {

        this.manager = manager;
    }

    @Override
    public final void run() {

        manager.connector = new UsbAuthenticator();

        if(manager.connector.connectUsb())
        {
            manager.usbConnected = true;
            // Set only on success; the failure branch resets it to false, so the port's framing
            // follows the last handshake result.
            BPDeviceManager.uartInterface.lengthIncludesChecksum = true;
            manager.isInden = true;

            // The controller under "000001" comes from the authenticator's table that connectUsb
            // filled; the same id is stored in the DeviceInfo below.
            manager.usbControl = (USBControlForBP) UsbAuthenticator.authenticatedDevices.get("000001");
            manager.usbControl.setUserContext(manager.userName, manager.context);
            String protocolString_str = manager.usbControl.protocolString_str;
            String accessoryname_str = manager.usbControl.accessoryname_str;
            String fwVer_str = manager.usbControl.fwVer_str;
            String hwVer_str = manager.usbControl.hwVer_str;
            String manufacture_str = manager.usbControl.manufacture_str;
            String modeNumber_str = manager.usbControl.modeNumber_str;
            manager.deviceList.add(new DeviceInfo("BP3", "000001", null,
                    protocolString_str, accessoryname_str, fwVer_str,
                    hwVer_str, manufacture_str, modeNumber_str, false));
            // Requests go out one at a time with a 300 ms pause after each, so the battery query
            // and FunctionInfo(1) reach the device in that order.
            manager.usbControl.getBatteryLevel();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
            }

            manager.usbControl.FunctionInfo(1);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
            }

        } else
        {
            BPDeviceManager.uartInterface.lengthIncludesChecksum = false;
            manager.isInden = false;
        }
        // Reached on both branches, so startConnectUSB's true is cleared once the attempt has
        // finished.
        manager.connecting = false;

    }
}
