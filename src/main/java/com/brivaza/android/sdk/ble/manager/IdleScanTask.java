/*
 * Timer task that stops scanning on the service when it fires and broadcasts the idle message, so
 * listeners learn that the scan window has ended.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

final class IdleScanTask extends TimerTask {

    final LPCBT422Service service;

    IdleScanTask(LPCBT422Service service) {
        this.service = service;
    }

    public final void run() {
        service.scan(false);
        service.sendBroadcast(new Intent(DeviceManager.MSG_BLE_IDLE));
    }
}
