/*
 * Binder returned to bound clients. initLpcbt creates the DeviceInfo that the read callbacks write
 * into, so it must run before identity reads arrive. It also sets link type 15.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;
import android.os.Binder;

public final class ServiceBinder
        extends Binder implements ServiceController {

    final LPCBT422Service service;

    public ServiceBinder(LPCBT422Service service) {
        this.service = service;
    }

    public final void initLpcbt() {
        service.idps = new DeviceInfo();
        service.setLinkDevieType(15);
    }

    public final void setContext(Context context) {
        service.context = context;
    }

    public final LPCBTService getService() {
        return (LPCBTService) service;
    }
}
