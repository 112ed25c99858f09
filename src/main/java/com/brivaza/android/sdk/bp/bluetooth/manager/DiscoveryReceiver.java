/*
 * Handles the broadcasts that BPDeviceManager.initReceiver registers for. A device from
 * ACTION_FOUND is queued on the manager's foundDevices only if it is already bonded and its name
 * contains "BP5" or "BP7". Discovery finished returns without acting, a USB detach action is only
 * logged, and any other action passes through with no effect.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.log.Logger2;

/**
 * 接收蓝牙设备相应动作，以及自定义的用户获取权限action
 */
final class DiscoveryReceiver extends BroadcastReceiver {

    final BPDeviceManager manager;

    DiscoveryReceiver(BPDeviceManager manager) {

        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                new StringBuilder("action:").append(action);

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    new StringBuilder("found device: name:").append(foundDevice.getName())
                            .append(" --- mac: ").append(foundDevice.getAddress());

                    // The null check runs before contains, so a device without a name is skipped.
                    // Example: a bonded device named "Cuff BP7" is queued; an unbonded "BP5" is
                    // ignored.
                    if (foundDevice.getBondState() == BluetoothDevice.BOND_BONDED && foundDevice.getName() != null && (foundDevice.getName().contains("BP5") || foundDevice.getName().contains("BP7")))
                    {
                        // Appends to the tail of the LinkedList; a device reported twice is queued
                        // twice, since nothing checks for duplicates.
                        manager.foundDevices.offer(foundDevice);
                    }
                    return;
                }
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    return;
                }

                if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    Logger2.info("usb", "UsbManager.ACTION_USB_DEVICE_DETACHED");
                }
            }

}
