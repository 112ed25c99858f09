/*
 * Android Handler that acts only on messages whose what is 12, reconnecting the service to its
 * stored device with the flag true; it ignores all other messages.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

final class ReconnectHandler extends Handler
{
    final LPCBT43Service service;

    ReconnectHandler(LPCBT43Service service)
    {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message)
    {
        if (message.what == 12)
            service.connect(service.device, true);
    }
}
