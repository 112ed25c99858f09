/*
 * Turns messages into connect calls on the service. Message 11 calls connect with a null device
 * and false. Message 12 connects to connectingDevice with true. Any other code is ignored.
 */
package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;
import android.os.Message;

final class ServiceHandler extends Handler {

    final LPCBT422Service service;

    ServiceHandler(LPCBT422Service service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case 11:
                service.connect(null, false);
                break;
            case 12:
                service.connect(service.connectingDevice, true);
                break;
        }
    }
}
