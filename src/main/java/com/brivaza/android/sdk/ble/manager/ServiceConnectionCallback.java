/*
 * Passes device events back to the service. onIdentify starts identification on the current
 * controller. onConnected registers that controller in the shared map under the MAC without colons
 * and reports result 1.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

final class ServiceConnectionCallback
        implements ConnectionListener {

    final LPCBT422Service service;

    ServiceConnectionCallback(LPCBT422Service service) {
        this.service = service;
    }

    public final void onIdentify() {
        service.connection.identification();
    }

    public final void onConnected(boolean flag, BluetoothDevice device) {

        String mac = device.getAddress().replace(":", "");
        LPCBT422Service.mapBluetooth40DeviceConnected.put(mac, service.connection);

        service.deviceManager.lpcbtconnectCall.onConnectResult(device, 1);

    }

}
