/*
 * Connection listener for LPCBT43Service. It forwards identification requests to the service's
 * control object. On connection, it cancels the connect timer, records the control under the
 * device address and reports result 1 to the DeviceManager callback.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

final class ServiceConnectionListener implements ConnectionListener
{
    final LPCBT43Service service;

    ServiceConnectionListener(LPCBT43Service service)
    {
        this.service = service;
    }

    @Override
    public final void onIdentify()
    {
        service.control.identification();
    }

    @Override
    public final void onConnected(boolean status, BluetoothDevice device)
    {
        // The map key is the address with its colons removed, so colon-separated hex pairs become
        // one continuous string.
        String address = device.getAddress().replace(":", "");
        LPCBT43Service.cancelConnectTimer(service);
        LPCBT43Service.mapBluetooth40DeviceConnected.put(address, service.control);
        service.deviceManager.lpcbtconnectCall.onConnectResult(device, 1);
    }
}
