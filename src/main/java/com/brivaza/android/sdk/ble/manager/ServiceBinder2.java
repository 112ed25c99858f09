/*
 * Binder that hands clients the LPCBT43Service and lets them set its context and create its LPCBT
 * object.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;
import android.os.Binder;

import com.brivaza.lpcbt.LPCBT;

public final class ServiceBinder2 extends Binder implements ServiceController
{
    final LPCBT43Service service;

    public ServiceBinder2(LPCBT43Service service)
    {
        this.service = service;
    }

    @Override
    public final void initLpcbt()
    {
        if (LPCBT43Service.debug)
        {
            String s = LPCBT43Service.TAG;
        }
        // Reads service.context at the time of the call, so setContext affects only LPCBT objects
        // created after it. The service is attached to the new object's lpcbtNotify, gets a fresh
        // DeviceInfo and is set to link device type 15.
        service.lpcbt = new LPCBT(service.context);
        service.lpcbt.lpcbtNotify.attach(service.lpcbt, service);
        service.deviceInfo = new DeviceInfo();
        service.setLinkDevieType(15);
    }

    @Override
    public final void setContext(Context context)
    {
        service.context = context;
    }

    @Override
    public final LPCBTService getService()
    {
        return service;
    }
}
