/*
 * Runs an Android service that drives low-energy Bluetooth devices through the Samsung GATT proxy:
 * it scans with a timed task, connects, discovers services, turns on notifications, reads device
 * information fields and writes command bytes. The gatt field is shared by most methods and must
 * be set before scanning, connecting, reading or sending; onCreate only requests the proxy.
 * Per-device service and characteristic lookups are keyed by the MAC address with colons removed.
 * Information fields are read one at a time, with each notify method issuing the next read, and
 * static fields with static setters hold those values for all instances.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.lpcbt.LPCBTDevice;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 低功耗设备服务
 */
public class LPCBT422Service extends Service implements LPCBTService {
	private static String TAG = LPCBT422Service.class.getSimpleName();

	Context context;

	/**
	 * Returned by onBind for every bind request.
	 */
	private ServiceBinder binder = new ServiceBinder(this);

	// 服务是否销毁
	boolean destroyed = false;

	/**
	 * These strings are static, so every instance and every caller of the static getters sees the
	 * same values; each starts empty until its setter is called.
	 */
	static String protocol="";
	static String acceName="";
	static String acceMode="";
	static String acceManu="";
	public static String getAcceFirm() {
		return acceFirm;
	}

	public static String getAcceHard() {
		return acceHard;
	}

	public static String getAcceManu() {
		return acceManu;
	}

	public static String getAcceMode() {
		return acceMode;
	}

	public static String getAcceName() {
		return acceName;
	}

	public static String getAcceSeri() {
		return acceSeri;
	}

	public static String getProtocol() {
		return protocol;
	}

	public static void setAcceFirm(String acceFirm) {
		LPCBT422Service.acceFirm = acceFirm;
	}

	public static void setAcceHard(String acceHard) {
		LPCBT422Service.acceHard = acceHard;
	}

	public static void setAcceManu(String acceManu) {
		LPCBT422Service.acceManu = acceManu;
	}

	public static void setAcceMode(String acceMode) {
		LPCBT422Service.acceMode = acceMode;
	}

	public static void setAcceName(String acceName) {
		LPCBT422Service.acceName = acceName;
	}

	public static void setAcceSeri(String acceSeri) {
		LPCBT422Service.acceSeri = acceSeri;
	}

	public static void setProtocol(String protocol) {
		LPCBT422Service.protocol = protocol;
	}

	static String acceFirm="";
	static String acceHard="";
	static String acceSeri="";
	private Map deviceMap = new HashMap();
	private List deviceList = new ArrayList();

	private boolean scanning = false;

	DeviceManager deviceManager = DeviceManager.getInstance();

	private boolean debugEnabled = true;

	/**
	 * Written by setLinkDevieType.
	 */
	public int flagBleLink = 0;

	/**
	 * Delay in milliseconds before IdleScanTask runs after scanLpcbtDevice starts a scan; 2000L is
	 * two seconds.
	 */
	private long scanPeriod = 2000L;
	private Timer scanTimer = null;
	private TimerTask scanTimerTask = null;

	/**
	 * connectDevice posts message 12 to this handler.
	 */
	Handler handler = new ServiceHandler(this);

	/**
	 * ***************************Command for
	 * bluetooth4.0**********************************
	 */
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Null until assigned outside these methods; only disconnect, enableNotification and sendData
	 * check it, so the other callers need it set.
	 */
	BluetoothGatt gatt = null;
	/**
	 * getiDPS returns this same object each time.
	 */
	DeviceInfo idps = new DeviceInfo(); // iDPS data

	ConnectionListener callback = new ServiceConnectionCallback(this);

	/** The app callback that ProfileListener registers with the GATT proxy. */
	BluetoothGattCallback connectCallback = createGattCallback();

	/**
	 * Set by both connectDevice and connect before the connection is started.
	 */
	BluetoothDevice connectingDevice;

	boolean connecting = false;
	/**
	 * readProtocolString reads from this device, discoverService discovers on it, and disconnect
	 * does nothing while it is null.
	 */
	BluetoothDevice connectedDevice;
	/**
	 * Holds the device most recently passed to connect, assigned only after the isHomeKey early
	 * return.
	 */
	private BluetoothDevice lastDevice;

	/**
	 * Keyed by MAC without colons, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF; sendData looks up
	 * serviceMap and characteristicMap with that key.
	 */
	Map attributeMap = new HashMap();
	Map serviceMap = new HashMap();
	Map characteristicMap = new HashMap();

	LPCBTDevice lpcbtDevice; // 设备
	/**
	 * Replaced by each sendData call, including calls that return before writing.
	 */
	CommandFrame dataCallback;
	BaseLpcbtDevice connection;// 连接

	/**
	 * 字节数组转为大写十六进制字符串
	 */
	String bytesToHexString(byte[] bytes) {
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 would otherwise become ffffffff
			// instead of ff.
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			// Single digits get a leading zero, so {0x0A, 0xFF} gives 0AFF.
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result = result + hex.toUpperCase();
		}
		return result;
	}

	void handleDevice(BluetoothDevice device) {

	}

	/**
	 * 读取附件名称
	 */
	void readAccessoryName(BluetoothDevice device) {
		// Each read method finds the IDPS service by the UUID lpcbtDevice supplies, then the
		// field's characteristic, and returns quietly if either is absent; gatt and lpcbtDevice
		// must be set. gatt.readCharacteristic only issues the request, and no value is returned
		// here.
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_ACCESSORY_NAME()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取固件版本
	 */
	void readFirmwareVersion(BluetoothDevice device) {
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_FIRMWARE_VERSION()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取硬件版本
	 */
	void readHardwareVersion(BluetoothDevice device) {
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_HARDWARE_VERSION()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取制造商
	 */
	void readManufacturer(BluetoothDevice device) {
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_ACCESSORY_MANUFA()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取型号
	 */
	void readModel(BluetoothDevice device) {
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_ACCESSORY_MODEL()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取序列号
	 */
	void readSerialNumber(BluetoothDevice device) {
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_ACCESSORY_SERIAL()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 读取已连接设备的协议字符串
	 */
	void readProtocolString() {
		// Uses connectedDevice rather than a parameter, so a device must already be connected.
		BluetoothDevice device = connectedDevice;
		BluetoothGattService service = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (service == null)
			return;
		BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(UUID.fromString(lpcbtDevice
						.get_PROTOCOL_STRING()));
		if (characteristic == null)
			return;
		gatt.readCharacteristic(characteristic);
	}

	/**
	 * 连接扫描到的设备：停止扫描后由handler连接
	 */
	void connectDevice(BluetoothDevice device) {
		// connectingDevice is assigned before message 12 is posted, so it is already set whenever
		// that message is handled.
		scan(false);
		connectingDevice = device;
		handler.sendEmptyMessage(12);
	}

	/**
	 * 读取设备信息：依次读取协议字符串、附件名称、固件版本、硬件版本、制造商、型号、序列号
	 */
	void getIDPS() {
		// Only the protocol-string read starts here; the remaining fields are read only if the
		// notify methods below are called as each earlier read completes.
		readProtocolString();
	}

	/**
	 * Each notify method issues the read of the next field: accessory name, then firmware,
	 * hardware, manufacturer, model and finally serial number, which ends the chain.
	 */
	void notifyLPCBTDeviceConnectiondata(BluetoothDevice device) {
		readAccessoryName(device);
	}

	void notifyAccessoryNameRead(BluetoothDevice device) {
		readFirmwareVersion(device);
	}

	void notifyFirmwareVersionRead(BluetoothDevice device) {
		readHardwareVersion(device);
	}

	void notifyHardwareVersionRead(BluetoothDevice device) {
		readManufacturer(device);
	}

	void notifyManufacturerRead(BluetoothDevice device) {
		readModel(device);
	}

	void notifyModelRead(BluetoothDevice device) {
		readSerialNumber(device);
	}

	/**
	 * 创建GATT回调
	 */
	BluetoothGattCallback createGattCallback() {
		return new GattCallback(this);
	}

	/**
	 * 取消扫描定时器
	 */
	public void cancelScanTimer() {
		// Both scanTimerTask and scanTimer must already have been created by scanLpcbtDevice.
		scan(false);
		scanTimerTask.cancel();
		scanTimer.cancel();
	}

	/**
	 * 是否为广播模式
	 * 
	 * @param advertisement
	 */
	public boolean checkIfBroadcastMode(byte[] advertisement) {
		byte[] advertisementData = advertisement;

		// Walks the advertising data as length-prefixed structures, where the length byte counts
		// the type byte plus the data; a zero length ends the walk, and an array of two bytes or
		// fewer skips the loop and yields false.
		for (int i = 0; i < advertisementData.length - 2;) {
			byte len = advertisementData[i++];
			if (len == 0)
				break;

			byte type = advertisementData[i++];
			switch (type) {
			// Type 0x01 is the Flags structure, and bits 0x03 are the limited and general
			// discoverable bits. Example: 02 01 06 gives flag 0x06, and 0x06 & 0x03 = 0x02, so
			// false; 02 01 04 gives 0x04 & 0x03 = 0, so true.
			case 0x01:
				if (len >= 2) {
					byte flag = advertisementData[i];
					if ((flag & 0x03) > 0x00)
						return false;

					return true;
				}

				break;
			}

			// i now points at the data, so adding len - 1 moves to the next length byte; for 03 03
			// xx xx, i goes from 2 to 4.
			i += (len - 1);
		}

		return false;
	}

	/**
	 * 连接
	 */
	@Override
	public void connect(final BluetoothDevice device,
			boolean isSearchNecessary) {
		// Scanning stops even when isHomeKey makes the method return without connecting.
		scan(false); // 停止扫描
		if (DeviceManager.isHomeKey()) {
			return;
		}
		// The broadcast carries the MAC with colons removed, the same key form the maps use.
		Intent conectingIntent = new Intent(
				DeviceManager.MSG_BLE_CONNECTING_DEVICE).putExtra("mac",
				device.getAddress().replace(":", ""));
		sendBroadcast(conectingIntent);
		connectingDevice = device; // 要连接的设备
		lastDevice = device;
		gatt.connect(device, false);
	}

	/**
	 * 已连接，断开连接
	 */
	@Override
	public void disconnect(BluetoothDevice device) {
		// Does nothing without gatt or a connected device; it cancels the connection for the
		// device passed in, which need not be connectedDevice.
		if (gatt == null)
			return;
		if (connectedDevice == null)
			return;
		gatt.cancelConnection(device);
	}

	/**
	 * 发现服务
	 */
	@Override
	public void discoverService() {
		// Any exception from discovery is handled by disconnecting connectedDevice instead of
		// being thrown to the caller.
		try {
			gatt.discoverServices(connectedDevice);
		} catch (Exception e) {
			disconnect(connectedDevice);
		}
	}

	/**
	 * 获取上下文
	 */
	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * 获取设备信息
	 */
	@Override
	public DeviceInfo getiDPS() {
		return idps;
	}

	/**
	 * 使能通知
	 * 
	 * @param enable
	 * @param characteristic
	 */
	public boolean enableNotification(boolean enable,
			BluetoothGattCharacteristic characteristic) {
		// Enabling takes two steps: turning on local notification delivery, then writing the
		// device's client configuration descriptor; false means a step failed or the descriptor is
		// missing.
		if (gatt == null)
			return false;
		if (!gatt.setCharacteristicNotification(characteristic, enable))
			return false;

		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(UUID.fromString(lpcbtDevice
						.get_CLIENT_CHARACTERISTIC_CONFIG()));
		if (clientConfig == null)
			return false;

		byte[] tem = new byte[2];
		tem[1] = 1;
		clientConfig.setValue(tem);

		if (enable) {
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			clientConfig
					.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}

		return gatt.writeDescriptor(clientConfig);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// The adapter and proxy are requested only when missing, so a repeated onCreate keeps the
		// existing ones.
		if (bluetoothAdapter == null)
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (gatt == null) {
			// 7: GATT profile
			BluetoothGattAdapter.getProfileProxy(this, new ProfileListener(
					this), 7);
		}
		// Cleared here and set in onDestroy.
		destroyed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyed = true;

		// Timer.cancel discards the scheduled task, so it won't run after destruction.
		if (scanTimer != null)
			scanTimer.cancel();

		// 断开设备连接
		Iterator itor = mapBluetooth40DeviceConnected.entrySet().iterator();
		Map.Entry entry;
		// Each connected device entry is told to disconnect; the entries stay in the map.
		while (itor.hasNext()) {
			entry = (Map.Entry) itor.next();
			BaseLpcbtDevice baseBluetooth40Device = (BaseLpcbtDevice) entry
					.getValue();
			// 中断设备通信
			baseBluetooth40Device.disconnect();
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 扫描
	 * 
	 * @param enable
	 */
	public void scan(boolean enable) {
		// No null check on gatt, so callers must ensure it is set.
		if (enable)
			gatt.startScan();
		else
			gatt.stopScan();
	}

	/**
	 * 扫描周边低功耗设备
	 */
	@Override
	public void scanLpcbtDevice() {
		// Every call cancels any earlier timer before making a new one.
		if (DeviceManager.isHomeKey()) {
			// Returns before scanning when DeviceManager.isHomeKey() reports true.
			return;
		}
		scan(true);
		// 定时器，停止扫描
		if (scanTimer != null)
			scanTimer.cancel();
		scanTimer = new Timer();
		scanTimerTask = new IdleScanTask(this);
		// Timer.schedule with a delay runs the task once, scanPeriod (2000 ms) after the scan
		// starts.
		scanTimer.schedule(scanTimerTask, scanPeriod);
	}

	/**
	 * 发送数据至设备
	 * 
	 * @param myDevice
	 * @param params
	 * @param dataCallback
	 */
	@Override
	public void sendData(BluetoothDevice myDevice, byte[] params,
			CommandFrame dataCallback) {
		// Stored before any check, so even a call that sends nothing replaces the earlier
		// callback.
		this.dataCallback = dataCallback;
		if (myDevice == null)
			return;
		attributeMap.get(myDevice.getAddress().replace(":", ""));

		if (gatt == null)
			return;

		// Service and characteristic come from maps keyed by the colon-free MAC; if either is
		// missing, the bytes are dropped without any error.
		BluetoothGattService service = (BluetoothGattService) serviceMap
				.get(myDevice.getAddress().replace(":", ""));
		if (service == null)
			return;

		BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicMap
				.get(myDevice.getAddress().replace(":", ""));
		if (characteristic == null)
			return;
		characteristic.setValue(params);
		// 1: 无需响应的写入
		characteristic.setWriteType(1);
		gatt.writeCharacteristic(characteristic);
	}

	public void setLinkDevieType(int type) {
		this.flagBleLink = type;
	}

	/**
	 * 停止扫描低功耗设备
	 */
	@Override
	public void stopLpcbtDevice() {

	}
}
