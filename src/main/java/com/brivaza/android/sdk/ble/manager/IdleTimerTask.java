/*
 * Timer task that, when it fires, first calls cancelTasks on the service and then broadcasts an
 * intent with action DeviceManager.MSG_BLE_IDLE from that service.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Intent;

import com.brivaza.android.sdk.device.DeviceManager;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask
{
    final LPCBT43Service service;

    IdleTimerTask(LPCBT43Service service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        service.cancelTasks();
        service.sendBroadcast(new Intent(DeviceManager.MSG_BLE_IDLE));
    }
}
