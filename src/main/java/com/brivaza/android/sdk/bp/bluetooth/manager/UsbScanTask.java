/*
 * Timer task that usbConnectTimer runs every 50 ms. Each run lists the attached USB devices. For
 * one that matches a BP vendor and product id pair, it calls initUsbCommHost only when no
 * connection is up, setup is done and no connect is running. If nothing matches, it clears
 * usbConnected so that a monitor plugged in again reconnects.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Map;
import java.util.TimerTask;

/**
 * 该task用于轮询检测USB设备的插入
 */
final class UsbScanTask extends TimerTask {

    final BPDeviceManager manager;

    UsbScanTask(BPDeviceManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {

            // Needs manager.context, so initDeviceManager must run before the timer starts.
            manager.usbManager = (UsbManager) manager.context.getSystemService(Context.USB_SERVICE);
            boolean isConnect = false;

            for (Map.Entry<String, UsbDevice> entry : manager.usbManager.getDeviceList().entrySet())
            {
                // Check if the connected device(s) is the right one
                if (manager.isBpUsbDevice(entry.getValue()))
                {
                    if (!manager.usbConnected && manager.isInit && !manager.connecting) {
                        // Set before the call, so the next tick 50 ms later does not start a
                        // second connection.
                        manager.usbConnected = true;
                        manager.initUsbCommHost();
                    }
                    isConnect = true;
                }
            }

            if (!isConnect) {
                manager.usbConnected = false;
            }
        }
}
