/*
 * Android service that drives connections through the LPCBT library object and also acts as its
 * callback. Each scan lasts a fixed window, after which an IdleTimerTask is scheduled to run. A
 * scan result whose name matches a permitted type starts a connect. On connection the matching
 * controller is created and handed to the library. Characteristic reads then fill DeviceInfo, and
 * the serial number read calls onIdentify. A disconnect unregisters the device, reports result 0
 * and starts scanning again if no scan timer exists. Every operation dereferences lpcbt, so it
 * must be assigned first.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.lpcbt.LPCBT;
import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LPCBT43Service extends Service implements LPCBTService,
        LPCBTCallBack {

    static String TAG = "LPCBT43Service";
    static boolean debug = true;

    private ServiceBinder2 binder = new ServiceBinder2(this);
    Context context;
    ConnectionListener connectCallback = new ServiceConnectionListener(
            this);
    /**
     * Scan window in milliseconds: 3 * 1000 = 3000, so the idle task runs three seconds after
     * scanning starts.
     */
    private long scanInterval = 3 * 1000;
    DeviceInfo deviceInfo;

    BluetoothDevice device;

    DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Bit mask of the device types allowed to connect from scan results. onScanResult tests each
     * type against its DeviceManager permission flag.
     */
    public int flagBleLink = 0;

    /**
     * Receives notifications from devices that are not in the connected map. It is replaced on
     * every sendData call.
     */
    private CommandFrame command;

    private Timer scanTimer = null;

    private TimerTask scanTask = null;

    Handler handler = new ReconnectHandler(this);

    BaseLpcbtDevice control;

    LPCBT lpcbt;

    Timer connectTimer;

    TimerTask connectTask;

    private String text = "";

    /**
     * Each byte becomes two uppercase hex digits. For example {0x01, 0x2B} gives "01" and "2b"
     * upper-cased to "2B", so the result is "012B".
     */
    private static String bytesToHex(byte[] bs) {
        // 二进制流转换16进制字符串
        String result = "";
        for (int i = 0; i < bs.length; i++) {
            String temp = "";
            temp = Integer.toHexString(bs[i] & 0xFF);
            if (temp.length() == 1) {
                // 自动补零
                temp = "0" + temp;
            }
            temp = temp.toUpperCase();
            result = result + temp;
        }
        return result;
    }

    /**
     * Stops the scan and its timer first, records the device, and then posts message 12. The rest
     * of the connect runs on the handler's thread.
     */
    private synchronized void startConnect(BluetoothDevice bluetoothDevice) {
        stopLpcbtDevice();
        device = bluetoothDevice;
        handler.sendEmptyMessage(12);
    }

    private void setScanning(boolean flag) {
        if (flag) {
            lpcbt.startScanDevice();
        } else {
            lpcbt.stopScanDevice();
        }
    }

    /**
     * Setting scanTimer to null matters: onConnectionStateChange restarts scanning only when
     * scanTimer is null.
     */
    final void cancelTasks() {
        setScanning(false);
        if (this.scanTask != null) {
            this.scanTask.cancel();
            this.scanTask = null;
        }
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
            this.scanTimer = null;
        }
    }

    /**
     * Cancels both the task and the timer, but leaves the fields set. Only connectTask is checked,
     * so connectTimer must be non-null whenever connectTask is.
     */
    static void cancelConnectTimer(LPCBT43Service service) {
        if (service.connectTask != null) {
            service.connectTask.cancel();
            service.connectTimer.cancel();
        }
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice, boolean flag) {
        // While DeviceManager reports the home-key state, connect requests are ignored, and no
        // broadcast is sent.
        if (DeviceManager.isHomeKey()) {
            return;
        }

        cancelTasks();

        // Before the library connect call, listeners are told which device is connecting, using
        // the MAC without colons under the key "mac".
        sendBroadcast(new Intent(DeviceManager.MSG_BLE_CONNECTING_DEVICE)
                .putExtra("mac",
                        bluetoothDevice.getAddress().replace(":", "")));
        device = bluetoothDevice;
        lpcbt.connectDevice(device.getAddress());
    }

    @Override
    public void disconnect(BluetoothDevice bluetoothDevice) {
        lpcbt.disconnect(bluetoothDevice.getAddress().replace(":", ""));
    }

    @Override
    public void discoverService() {

        // Any exception during discovery disconnects the current device instead of being passed
        // on. device must be non-null at that point.
        try {
            lpcbt.discoverService();
        } catch (Exception e) {
            lpcbt.disconnect(device.getAddress().replace(":", ""));
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public DeviceInfo getiDPS() {
        return deviceInfo;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // 返回Binder对象供客户端通信
        return this.binder;
    }

    @Override
    public void onCharacteristicChanged(BluetoothDevice bluetoothDevice,
                                        byte[] data) {
        // Looks up the device by its MAC without colons. If the device is not registered, the data
        // goes to command, which stays null until sendData has been called.
        BaseLpcbtDevice lpcbtDevice = (BaseLpcbtDevice) mapBluetooth40DeviceConnected
                .get(bluetoothDevice.getAddress().replace(":", ""));
        CommandFrame callback = lpcbtDevice == null ? command : lpcbtDevice
                .getLcbtCommand();
        callback.onReceive(data);
    }

    @Override
    public void onCharacteristicRead(byte[] value, UUID characteristicUuid,
                                     int serviceFlag, boolean readFlag) {
        // A failed read starts a disconnect and skips the UUID matching below.
        if (!readFlag) {
            lpcbt.disconnect(device.getAddress().replace(":", ""));
            return;
        }

        // The comparisons need control to have been set by a connection with a recognised name,
        // and deviceInfo to have been set through setiDPS. Values come from the library getters,
        // not from value.
        if (characteristicUuid.equals(UUID.fromString(control
                .get_PROTOCOL_STRING()))) {
            deviceInfo.setProtocol(lpcbt.getProtocol());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_ACCESSORY_NAME()))) {
            lpcbt.getAcceName();
            deviceInfo.setAccessoryName(lpcbt.getAcceName());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_FIRMWARE_VERSION()))) {
            deviceInfo.setFirmwareVersion(lpcbt.getAcceFirm());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_HARDWARE_VERSION()))) {
            deviceInfo.setHardwareVersion(lpcbt.getAcceHard());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_ACCESSORY_MANUFA()))) {
            lpcbt.getAcceManu();
            deviceInfo.setManufacturer(lpcbt.getAcceManu());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_ACCESSORY_MODEL()))) {
            lpcbt.getAcceMode();
            deviceInfo.setModel(lpcbt.getAcceMode());
        }

        if (characteristicUuid.equals(UUID.fromString(control
                .get_ACCESSORY_SERIAL()))) {
            // Only the serial number read calls onIdentify. Any field whose read arrives later is
            // filled after that call.
            deviceInfo.setSerialNumber(lpcbt.getAcceSeri());
            connectCallback.onIdentify();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device,
                                        int serviceFlag, int connectFlag) {
        // The device is recorded before the name check. A null name returns without creating a
        // controller.
        if (connectFlag == BluetoothProfile.STATE_CONNECTED) {
            this.device = device;

            if (device.getName() == null) {
                return;
            }

            // These are separate ifs, not else-ifs, so the last matching substring wins. The order
            // is AM3S, Activity, Pulse, Body. For example, a name containing both "AM3S" and
            // "Activity" ends up with AM3Control.
            if (device.getName().contains(BLE_AM3S_NAME)) {
                control = new AM3SControl(connectCallback, this, device);
                lpcbt.setLpcbtdevice(control);
            }

            if (device.getName().contains(BLE_AM3_NAME)) {
                control = new AM3Control(connectCallback, this, device);
                lpcbt.setLpcbtdevice(control);
            }

            if (device.getName().contains(BLE_PO3_NAME)) {
                control = new PO3Control(connectCallback, this, device);
                lpcbt.setLpcbtdevice(control);
            }

            if (device.getName().contains("Body")) {
                control = new HS4Control(connectCallback, this, device);
                lpcbt.setLpcbtdevice(control);
            }
        }

        // Removes the device from the shared map and reports result 0. Scanning restarts only if
        // no scan timer is pending.
        if (connectFlag == BluetoothProfile.STATE_DISCONNECTED) {
            String mac = device.getAddress().replace(":", "");
            mapBluetooth40DeviceConnected.remove(mac);
            deviceManager.lpcbtconnectCall.onConnectResult(device, 0);

            if (scanTimer == null) {
                scanLpcbtDevice();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDescriptorRead(byte[] value, UUID characteristicUuid,
                                 int command) {

    }

    @Override
    public void onDescriptorWrite() {
        // get iDPs information
        lpcbt.getIDPS();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because setScanning dereferences lpcbt.
        if (lpcbt != null) {
            cancelTasks();
        }

        // Disconnects every registered controller, then clears the static map that all
        // LPCBTService implementations share.
        Iterator it = mapBluetooth40DeviceConnected.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            BaseLpcbtDevice value = (BaseLpcbtDevice) entry.getValue();
            value.disconnect();
        }
        mapBluetooth40DeviceConnected.clear();
    }

    @Override
    public void onScanResult(BluetoothDevice bluetoothDevice, int rssi,
                             byte[] scanRecord) {

        // The first name match decides the type, checked in this order: Pulse, Body Scale,
        // Activity, AM3S. A connect starts only if that type's bit is set, so flagBleLink = 0
        // blocks them all.
        if (bluetoothDevice.getName() != null
                && bluetoothDevice.getName().contains(BLE_PO3_NAME)) {

            if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_PO3_PERMISSION) != 0x00) {
                startConnect(bluetoothDevice);
            }

        } else if (bluetoothDevice.getName() != null
                && bluetoothDevice.getName().contains(BLE_HS4_NAME)) {

            if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_HS4_PERMISSION) != 0x00) {
                startConnect(bluetoothDevice);
            }
        } else if (bluetoothDevice.getName() != null
                && bluetoothDevice.getName().contains(BLE_AM3_NAME)) {

            if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_AM3_PERMISSION) != 0x00) {
                startConnect(bluetoothDevice);
            }

        } else if (bluetoothDevice.getName() != null
                && bluetoothDevice.getName().contains(BLE_AM3S_NAME)) {

            if ((flagBleLink & DeviceManager.FLAG_BLE_LINK_AM3S_PERMISSION) != 0x00) {
                startConnect(bluetoothDevice);
            }

        }

    }

    @Override
    public void onServicesDiscovered(BluetoothDevice bluetoothDevice,
                                     int serviceFlag) {
        // A serviceFlag of 0 disconnects the device. Any other value calls discoverService again.
        if (serviceFlag == 0) {
            lpcbt.disconnect(bluetoothDevice.getAddress().replace(":", ""));
        } else {
            discoverService();
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void scanLpcbtDevice() {

        if (DeviceManager.isHomeKey()) {
            return;
        }

        setScanning(true);
        // The earlier timer is cancelled, so only one idle task is pending. The new task runs
        // once, scanInterval after this call.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTimer = new Timer();
        scanTask = new IdleTimerTask(LPCBT43Service.this);
        scanTimer.schedule(scanTask, scanInterval);
    }

    @Override
    public void sendData(BluetoothDevice bluetoothDevice, byte[] data,
                         CommandFrame callback) {
        // The frame is stored before sending, so notifications from unregistered devices arriving
        // after this point go to it.
        command = callback;
        lpcbt.sendData(bluetoothDevice, data);
    }

    /**
     * Sets the permission bit mask that onScanResult checks.
     */
    public void setLinkDevieType(int type) {
        this.flagBleLink = type;
    }

    public void setiDPS(DeviceInfo iDPS) {
        this.deviceInfo = iDPS;
    }

    @Override
    public void stopLpcbtDevice() {
        cancelTasks();
    }

}
