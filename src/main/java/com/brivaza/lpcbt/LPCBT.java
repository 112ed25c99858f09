/*
 * Wraps Android's Bluetooth LE APIs to scan for devices, open GATT connections, find a
 * communication service and a device-information service, read device-information values one after
 * another, write data and receive notifications. Each callback stores its result in fields first
 * and then calls the lpcbtNotify observer, which reads the values back through the getters.
 * mBluetoothGatt always holds the most recent connection, while mapBleGatt and mapBleTrans hold
 * each registered device keyed by its MAC address with the colons removed. setLpcbtdevice must be
 * called before connecting, discoverService after a successful onServicesDiscovered, and getIDPS
 * or sendData only after discoverService has registered the device.
 */
package com.brivaza.lpcbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.brivaza.lpcbt.callback.LPCBTNotify;
import com.brivaza.lpcbt.callback.LPCBTNotifyImpl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 低功耗蓝牙CLASS <br>
 * 该类提供以下功能(基于BLE协议具备的功能)<br>
 * 1.BLE设备扫描<br>
 * 2.BLE设备连接<br>
 * 3.发送或读取服务设定的CHARACTERISTIC<br>
 * 通过LPCBTNotify回调接收数据
 * 
 * <br>使用实例
 * LPC = new LPCBT(context);
 *	LPC.lpcbtNotify = this;
 */

public class LPCBT {

	/**
	 * Static, so it is shared by every instance. When true, the next scan result stops scanning
	 * instead of being reported.
	 */
	public static boolean destroy = false;

	private static String TAG = "LPCBT";
	/** DeBug参数 */
	boolean debug = false;

	/** 协议规约 */
	private String protocol = "";
	/** 附件名 */
	private String acceName = "";
	/** 固件版本 */
	private String acceFirm = "";
	/** 硬件版本 */
	private String acceHard = "";
	/** 附件制造商 */
	private String acceManu = "";
	/** 附件型号 */
	private String acceMode = "";
	/** 附件序列号 */
	private String acceSeri = "";

	/** 操作状态 */
	private int status;
	/** 连接的新状态 值为0表示已断开 2表示已连接 */
	private int newState;
	/** 操作成功读取的UUID */
	private UUID charUuid;
	/** RSSI值 */
	private int rssi;
	/** 广播包 */
	private byte[] scanRecord;
	/** 尝试读取characteristic值 */
	private byte[] characteristicReadValue;
	/**
	 * retrieve information about the characteristic change event. if this
	 * callback is invoked, getCharavteristic().getValue() is assigned to this
	 * local value
	 */
	private byte[] characteristicChangedValue;
	/** 尝试读取Descriptor的值 */
	private byte[] descriptorReadValue;

	/** 蓝牙适配器对象 */
	private static BluetoothAdapter mBluetoothAdapter;
	/** 蓝牙设备对象 */
	private BluetoothDevice mDevice;

	/**
	 * Keys are addresses with the colons removed, so "AA:BB:CC:DD:EE:FF" is stored as
	 * "AABBCCDDEEFF". Entries are added only by discoverService, removed per device on disconnect
	 * and all cleared by closeAll. disconnect(addr) and refresh(addr) look up this same form, so
	 * callers must pass it without colons.
	 */
	private Map<String, BluetoothGatt> mapBleGatt = new HashMap<String, BluetoothGatt>();
	/**
	 * Uses the same keys as mapBleGatt and holds the write characteristic used by sendData. The
	 * value can be null when both services were found but the transmit characteristic was not.
	 */
	private Map<String, BluetoothGattCharacteristic> mapBleTrans = new HashMap<String, BluetoothGattCharacteristic>();
	/**
	 * Set by both connect methods. discoverService, readCharacteristic, the read chain and
	 * enableNotification all act on this object, so they only reach the last device connected.
	 */
	private BluetoothGatt mBluetoothGatt;

	public boolean isEnableNotification = false;

	/**
	 * 创建低功耗蓝牙设备对象 以便GATT服务连接后进行数据通讯
	 */
	private LPCBTDevice lpcbtdevice;

	/**
	 * connectDevice compares a new address with this one to decide whether to reuse
	 * mBluetoothGatt.
	 */
	private String mBluetoothDeviceAddress;
	/**
	 * Looked up by discoverService. Every read_uuid_read_* method returns early while this is
	 * null.
	 */
	private BluetoothGattService mGattServiceIDPS;
	private BluetoothGattService mGattServiceComm;
	/**
	 * Write characteristic of the communication service. discoverService copies it into
	 * mapBleTrans for sendData.
	 */
	private BluetoothGattCharacteristic mGattCharacteristicTrans;
	/**
	 * Notifications are enabled on this characteristic. disableNOtification uses it for whatever
	 * gatt it is given, so it always refers to the last discovered device.
	 */
	private BluetoothGattCharacteristic mGattcharacteristicReceive;
	private Context mContext;

	/** 扫描回调 */
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Overwrites mDevice, rssi and scanRecord on every advertisement, so the observer must
		// read them through the getters inside its callback, before the next result replaces them.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			mDevice = device;
			setRssi(rssi);
			setScanRecord(scanRecord);
			if (!destroy) {
				lpcbtNotify.onScanResultNotifyObserver();
			} else {
				stopScanDevice();
			}
		}
	};
	/** 开始扫描 */
	public void startScanDevice() {
		if (debug)
			Log.d(TAG, "开始扫瞄～～");
		// stopScanDevice passes this same callback instance, which is how the platform matches the
		// stop to this scan.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}
	/** 停止扫描 */
	public void stopScanDevice() {
		if (debug)
			Log.d(TAG, "停止扫瞄");
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}


	/**
	 * Set in onServicesDiscovered when the device name contains "Activity" and it offers one fixed
	 * service UUID. When set, discoverService takes index 1 of the LPCBTDevice UUID arrays instead
	 * of index 0.
	 */
	private boolean isQualcomm = false;
	/**
	 * One callback is shared by every connection this instance opens, so the handlers tell
	 * connections apart by the gatt argument and the device address.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Records within a single onServicesDiscovered pass whether a matching service was seen,
		// and is reset at the end of that pass.
		boolean isTest = false;
		/**
		 * 读取Descriptor后开启所属Characteristic的通知
		 * 
		 * @param gatt
		 * @param descriptor
		 * @param status
		 */
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Enables notification through mBluetoothGatt, not the gatt argument, using the
			// descriptor's owning characteristic.
			BluetoothGattCharacteristic characteristic = descriptor
					.getCharacteristic();
			enableNotification(true, characteristic);
		}

		/**
		 * 蓝牙连接状态响应
		 * 
		 * @param gatt
		 * @param status
		 * @param newState
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (debug) {
				Log.d(TAG, "连接状态变化 MAC:" + gatt.getDevice().getAddress() + " --- status:"
						+ status + " --- newState:" + newState);
			}
			// getLpcbtDevice returns whichever device the latest scan or connection callback
			// reported.
			mDevice = gatt.getDevice();

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 蓝牙连接成功
				if (debug)
					Log.d(TAG, "创建低功耗蓝牙连接");
				// A 4000 ms timer is started after discovery begins and disconnects the link
				// unless a successful onServicesDiscovered cancels it first. The earlier timer is
				// cancelled first, so a second connection replaces the first one's timeout.
				boolean isa = gatt.discoverServices();
				cancelDiscoveryTimer();
				// 服务发现超时后断开连接
				final BluetoothGatt connectedGatt = gatt;
				discoveryServiceTimer = new Timer();
				discoveryServiceTimerTask = new TimerTask() {
					@Override
					public void run() {
						cancelDiscoveryTimer();
						if (connectedGatt != null) {
							connectedGatt.disconnect();
						}
					}
				};
				discoveryServiceTimer.schedule(discoveryServiceTimerTask, 4000);

				if (debug)
					Log.i(TAG, "发现低功耗蓝牙服务:" + isa);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 蓝牙连接断开
				if (debug)
					Log.e(TAG,
							"低功耗蓝牙连接断开:" + gatt.getDevice().getAddress());
				// Only devices registered by discoverService get a notification-disable descriptor
				// write.
				if (mapBleGatt.get(gatt.getDevice().getAddress()
						.replace(":", "")) != null) {
					if (debug)
						Log.d(TAG, "mapBleGatt disableNOtification");
					disableNOtification(mapBleGatt.get(gatt.getDevice()
							.getAddress().replace(":", "")));
				}

				// When the current connection drops, it is closed and cleared and its discovery
				// timeout is cancelled.
				if (gatt == mBluetoothGatt) {
					cancelDiscoveryTimer();
					gatt.close();
					mBluetoothGatt = null;
				}

				// Also clears mBluetoothGatt when the map's entry for this address is that object,
				// even if the callback's gatt is a different instance.
				if (mBluetoothGatt != null)
					if (mapBleGatt.get(gatt.getDevice().getAddress()
							.replace(":", "")) != null) {
						if (mapBleGatt.get(
								gatt.getDevice().getAddress().replace(":", ""))
								.equals(mBluetoothGatt)) {
							if (debug)
								Log.d(TAG, "mBluetoothGatt = null");
							mBluetoothGatt = null;
						}
					}

				// Closes the registered gatt and drops both map entries, so sendData and
				// disconnect(addr) no longer find this address.
				if (mapBleGatt.get(gatt.getDevice().getAddress()
						.replace(":", "")) != null) {
					BluetoothGatt mgatt = mapBleGatt.get(gatt.getDevice()
							.getAddress().replace(":", ""));

					if (mgatt != null) {
						mgatt.close();
					}
					mapBleGatt.remove(gatt.getDevice().getAddress()
							.replace(":", ""));
					mapBleTrans.remove(gatt.getDevice().getAddress()
							.replace(":", ""));
				}
			}

			// Stored for every state, including intermediate ones. Per BluetoothProfile, 2 means
			// connected and 0 disconnected.
			setStatus(status);
			setNewState(newState);
			lpcbtNotify.onConnectionStateChangeNotifyObserver();
		}

		/**
		 * 服务发现完成
		 * 
		 * @param gatt
		 * @param status
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The timeout is cancelled only on success. After a failed discovery the timer still
			// disconnects 4 s after the connection.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (debug)
					Log.d(TAG, "扫到服务");
				cancelDiscoveryTimer();
				// For example, a device named "Activity Band" that offers the fixed UUID sets the
				// flag, while any other name or service set leaves it false.
				for (BluetoothGattService mGattService : gatt.getServices()) {
					if (debug)
						Log.i(TAG, "服务名称: " + mGattService.getUuid());

					String deviceName = gatt.getDevice().getName();
					if (deviceName != null && deviceName.contains("Activity") && mGattService.getUuid().toString().equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {
						isQualcomm = true;
						isTest = true;
					}
				}
				// Without a match, the flag is reset so that a value from a previously discovered
				// device does not carry over.
				if (!isTest){
					isQualcomm = false;
				}
				isTest = false;
			} else {
				if (debug)
					Log.e(TAG, "显示创建的服务并写使能失败");
			}
			// The observer gets false when discovery failed. discoverService also reports false
			// when the required services are absent.
			lpcbtNotify.onServicesDiscoveredNotifyObserver(status == BluetoothGatt.GATT_SUCCESS);
		}

		/**
		 * 描述的发送结果
		 * 
		 * @param gatt
		 * @param descriptor
		 * @param status
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (debug)
				Log.d(TAG, "onDescriptorWrite()");
			lpcbtNotify.onDescriptorWrite();
		}

		/**
		 * 结束数据的读取操作
		 * 
		 * @param gatt
		 * @param characteristic
		 * @param status
		 */
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			// Characteristic的值
			final byte[] idps = characteristic.getValue();
			// Characteristic的UUID
			final UUID uuid = characteristic.getUuid();
			if (debug)
				if (idps != null)
					if (debug) {
						Log.d(TAG, "charac" + Bytes2HexString(idps));
					}
			// A null value is only logged here. Decoding it below throws NullPointerException,
			// which the catch turns into a false report.
			if (idps == null) {
				if (debug)
					Log.e(TAG, "idps 为空");
			}
			// Each matched UUID stores its decoded value and then requests the next read, in the
			// order protocol, name, firmware, hardware, manufacturer, model, serial. Starting each
			// read only after the previous one completes keeps one request in flight at a time.
			// The serial read ends the chain.
			try {
				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_PROTOCOL_STRING()))) {
					try {
						LPCBT.this.protocol = new String(idps, "UTF-8");
						LPCBT.this.setProtocol(LPCBT.this.protocol);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the accessory-name characteristic as the next step of the chain.
					read_uuid_read_31();
				}
				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_ACCESSORY_NAME()))) {
					try {
						LPCBT.this.acceName = new String(idps, "UTF-8");
						LPCBT.this.setAcceName(LPCBT.this.acceName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the firmware-version characteristic next.
					read_uuid_read_26();
				}

				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_FIRMWARE_VERSION()))) {
					try {
						acceFirm = new String(idps, "UTF-8");
						LPCBT.this.setAcceFirm(acceFirm);
						if (debug)
							Log.d(TAG, "acceFirm:" + acceFirm);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the hardware-version characteristic next.
					read_uuid_read_27();
				}

				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_HARDWARE_VERSION()))) {
					try {
						LPCBT.this.acceHard = new String(idps, "UTF-8");
						LPCBT.this.setAcceHard(LPCBT.this.acceHard);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the manufacturer characteristic next.
					read_uuid_read_29();
				}

				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_ACCESSORY_MANUFA()))) {
					try {
						LPCBT.this.acceManu = new String(idps, "UTF-8");
						LPCBT.this.setAcceManu(LPCBT.this.acceManu);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the model characteristic next.
					read_uuid_read_24();
				}

				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_ACCESSORY_MODEL()))) {
					try {
						LPCBT.this.acceMode = new String(idps, "UTF-8");
						LPCBT.this.setAcceMode(LPCBT.this.acceMode);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Requests the serial characteristic, the last read of the chain.
					read_uuid_read_25();
				}

				if (uuid.equals(UUID.fromString(LPCBT.this.lpcbtdevice
						.get_ACCESSORY_SERIAL()))) {
					// Unlike the other values, the serial is kept as uppercase hex rather than
					// UTF-8 text. For example, bytes 0x0A 0xFF become "0AFF".
					LPCBT.this.setAcceSeri(LPCBT.Bytes2HexString(idps));
				}
			}catch (NullPointerException e){
				if (debug)
					Log.i(TAG, " idps NullPointerException");
				setCharUuid(uuid);
				setStatus(status);
				lpcbtNotify.onCharacteristicReadNotifyObserver(false);
				return;
			}
			// The observer gets true even when the UUID matched no entry, and uses getCharUuid to
			// tell which read finished.
			setCharUuid(uuid);
			setStatus(status);

			lpcbtNotify.onCharacteristicReadNotifyObserver(true);
		}

		/**
		 * retrieve information about the characteristic change event
		 * 
		 * @param gatt
		 * @param characteristic
		 *            if this handler is invoked,call
		 *            characteristic.getValue() will give the updated value
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// The value is stored before the observer is called, and the next notification
			// overwrites it. The device is passed so the observer knows which connection sent it.
			setCharacteristicChangedValue(characteristic.getValue());

			lpcbtNotify.onCharacteristicChangedNotifyObserver(gatt.getDevice());
		}

	};

	/** 回调通知对象 */
	public LPCBTNotify lpcbtNotify;

	Timer refreshTimer;
	TimerTask refreshTask;
	/**
	 * Static, so it is shared across instances. The pending refresh task disconnects the object
	 * held here when it runs.
	 */
	static BluetoothGatt refreshGatt = null;

	/**
	 * Discovery timeout timer and task, created on connect and cleared by cancelDiscoveryTimer.
	 */
	Timer discoveryServiceTimer;
	TimerTask discoveryServiceTimerTask;

	/**
	 * 获取已经配对的device
	 */
	public BluetoothDevice getLpcbtDevice() {
		return mDevice;
	}
	/**
	 * 开启低功耗蓝牙连接通讯模块
	 * 
	 * @param context
	 *            上下文
	 */
	public LPCBT(Context context) {
		// A default LPCBTNotifyImpl is installed so callbacks have an observer before the caller
		// assigns its own.
		mContext = context;
		lpcbtNotify = new LPCBTNotifyImpl();
		// The adapter goes into a static field, so the most recently constructed instance decides
		// the adapter used by all instances.
		mBluetoothAdapter = ((BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * 设置LPCBTDevice用于连接通讯调用
	 * 
	 * @param lpcbtDevice
	 */
	public void setLpcbtdevice(LPCBTDevice lpcbtDevice) {
		// Must be set before connecting. The read callback and discoverService dereference it for
		// every UUID they use.
		this.lpcbtdevice = lpcbtDevice;
	};

	/** Client Characteristic Configuration descriptor UUID */
	private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";



	/**
	 * Unlike connectDevice, always opens a new connection through connectGatt and never reuses
	 * mBluetoothGatt. The returned true only means the attempt was started.
	 */
	public boolean connectDeviceEx(final String address){
		if (debug)
			Log.d(TAG, "开始连接");
		if (mBluetoothAdapter == null || address == null) {
			if (debug)
				Log.w(TAG,
						"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			if (debug)
				Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		if (debug)
			Log.d(TAG, "Trying to create a new connection.");
		// Recorded so that a later connectDevice with the same address reuses this gatt.
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connectDevice(final String address) {
		if (debug)
			Log.d(TAG, "开始连接");
		if (mBluetoothAdapter == null || address == null) {
			if (debug)
				Log.w(TAG,
						"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (debug)
				Log.d(TAG,
						"Trying to use an existing mBluetoothGatt for connection.");
			// The result of reconnect on the existing gatt is returned directly, and no new
			// callback object is created.
			return mBluetoothGatt.connect();
		}
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			if (debug)
				Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		if (debug)
			Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		return true;
	}

	/**
	 * Clears the GATT cache through reflection, then disconnects after 4000 ms so that the next
	 * connection discovers services afresh. Does nothing unless addr, without colons, is
	 * registered.
	 */
	public void refresh(String addr) {

		BluetoothGatt gatt = mapBleGatt.get(addr);
		if(gatt != null) {

			boolean refresh_result = refreshDeviceCache(mapBleGatt.get(addr));
			if (debug)
				Log.d(TAG, "清除蓝牙缓存：" + refresh_result);

			refreshGatt = gatt;
			// Cancels any earlier pending refresh, so only one delayed disconnect is waiting at a
			// time.
			cancelRefresh();

			// 刷新缓存后延时断开连接
			refreshTimer = new Timer();
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					if (debug)
						Log.i(TAG, "刷新时间到 断开连接");
					refreshGatt.disconnect();
				}
			};
			refreshTimer.schedule(refreshTask, 4000);
		}
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect(String addr) {
		if (debug)
			Log.e(TAG, "disconnect:" + addr);

		// Falls back to mBluetoothGatt when addr is not registered, for example while discovery
		// has not finished. An unknown address therefore disconnects the current connection.
		BluetoothGatt gatt = mapBleGatt.get(addr);
		if (gatt != null) {
			gatt.disconnect();
		} else {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
			}
		}
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read
	 * result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * 
	 * @param characteristic
	 *            The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Reads always go through mBluetoothGatt, so they reach only the most recent connection.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			if (debug)
				Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * 发现服务
	 * 
	 */
	public void discoverService() throws NullPointerException {
		// Works on the most recent connection and needs both mBluetoothGatt and lpcbtdevice set. A
		// missing service is only logged here, and the registration check below decides the
		// outcome.
		mGattServiceIDPS = mBluetoothGatt.getService(UUID
				.fromString(lpcbtdevice.get_BLE_IDPS()));
		if (null != mGattServiceIDPS) {
			if (debug)
				Log.i(TAG, "mGattServiceIDPS --- OK");
		} else {
			if (debug)
				Log.e(TAG, "mGattServiceIDPS --- ERROR");
		}

		String comm = "";
		// The comm service takes index 1 only when the flag is set and the array has more than one
		// entry, and otherwise takes index 0.
		if (isQualcomm && lpcbtdevice.get_COMM_SERVICE().length > 1) {
			comm = lpcbtdevice.get_COMM_SERVICE()[1];
		} else {
			comm = lpcbtdevice.get_COMM_SERVICE()[0];
		}

		mGattServiceComm = mBluetoothGatt
				.getService(UUID.fromString(comm));
		if (null != mGattServiceComm) {
			if (debug)
				Log.i(TAG, "mGattServiceComm --- OK");
		} else {
			if (debug)
				Log.e(TAG, "mGattServiceComm --- ERROR");
		}

		String trans = "";
		// The transmit and receive UUIDs take the second array entry whenever the flag is set.
		if (isQualcomm) {
			trans = lpcbtdevice.get_COMM_TRANSMIT()[1];
		} else {
			trans = lpcbtdevice.get_COMM_TRANSMIT()[0];
		}
		// If the comm service was not found, no characteristic is looked up and the registration
		// check below reports false.
		mGattCharacteristicTrans = mGattServiceComm == null ? null : mGattServiceComm
				.getCharacteristic(UUID.fromString(trans));
		if (null != mGattCharacteristicTrans) {
			if (debug)
				Log.i(TAG, "mGattCharacteristicTrans --- OK");
		} else {
			if (debug)
				Log.e(TAG, "mGattCharacteristicTrans --- ERROR");
		}

		String recevie = "";
		if (isQualcomm) {
			recevie = lpcbtdevice.get_COMM_RECEIVE()[1];
		} else {
			recevie = lpcbtdevice.get_COMM_RECEIVE()[0];
		}

		// With no-response writes, writeCharacteristic does not wait for an acknowledgement from
		// the peripheral.
		if (mGattCharacteristicTrans != null)
			mGattCharacteristicTrans
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		mGattcharacteristicReceive = mGattServiceComm == null ? null : mGattServiceComm
				.getCharacteristic(UUID.fromString(recevie));
		if (null != mGattcharacteristicReceive) {
			if (debug)
				Log.i(TAG, "mGattcharacteristicReceive --- OK");
		} else {
			if (debug)
				Log.e(TAG, "mGattcharacteristicReceive --- ERROR");
		}

		// Registration needs both services, though either characteristic may still be null.
		// Registering then enables notification on the receive characteristic, which finishes in
		// onDescriptorWrite.
		if (mGattServiceIDPS != null && mGattServiceComm != null) {
			mapBleGatt.put(
					mBluetoothGatt.getDevice().getAddress().replace(":", ""),
					mBluetoothGatt);
			mapBleTrans.put(
					mBluetoothGatt.getDevice().getAddress().replace(":", ""),
					mGattCharacteristicTrans);
			enableNotification(true, mGattcharacteristicReceive);
		} else {
			if (debug)
				Log.e(TAG, "不是标准UUID，UUID不对");
			lpcbtNotify.onServicesDiscoveredNotifyObserver(false);
		}
	}

	/**
	 * Cancels both the pending task and the timer's thread, and does nothing when none is pending.
	 */
	private void cancelDiscoveryTimer() {
		if (debug)
			Log.e(TAG, "cancelDiscoveryTimer");
		if (discoveryServiceTimerTask != null) {
			discoveryServiceTimerTask.cancel();
			discoveryServiceTimerTask = null;
		}

		if (discoveryServiceTimer != null) {
			discoveryServiceTimer.cancel();
			discoveryServiceTimer = null;
		}
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public boolean enableNotification(boolean enabled,
			BluetoothGattCharacteristic characteristic) {
		// Returns false at the first step that fails. It returns true only when the descriptor
		// write was queued, and completion arrives in onDescriptorWrite. The descriptor UUID comes
		// from lpcbtdevice.
		if (mBluetoothGatt == null)
			return false;
		if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
				enabled))
			return false;
		BluetoothGattDescriptor clientConfig = characteristic
				.getDescriptor(UUID.fromString(lpcbtdevice
						.get_CLIENT_CHARACTERISTIC_CONFIG()));
		if (clientConfig == null)
			return false;
		if (true) {
			byte[] cc = new byte[2];
			cc[1] = 1;
			clientConfig.setValue(cc);
		}
		// The enable or disable constant is the value that ends up being written.
		if (enabled) {
			if (debug)
				Log.i(TAG, "enable notification");
			clientConfig
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			if (debug)
				Log.i(TAG, "disable notification");
			clientConfig
					.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
		return mBluetoothGatt.writeDescriptor(clientConfig);
	}

	/**
	 * Uses the class's own descriptor UUID constant and mGattcharacteristicReceive from the last
	 * discovery, whatever gatt is passed in. It logs even when debug is off.
	 */
	private boolean disableNOtification(BluetoothGatt gatt) {

		if (gatt == null)
			return false;
		if (!gatt.setCharacteristicNotification(mGattcharacteristicReceive,
				false))
			return false;
		BluetoothGattDescriptor clientConfig = mGattcharacteristicReceive
				.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		if (clientConfig == null)
			return false;
		if (true) {
			byte[] cc = new byte[2];
			cc[1] = 1;
			clientConfig.setValue(cc);
		}
		Log.i(TAG, TAG + "disable notification");
		clientConfig
				.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

		return gatt.writeDescriptor(clientConfig);
	}

	/**
	 * get device info<br>
	 * 
	 */
	public void getIDPS() {
		if (debug)
			Log.e(TAG, "getIDPS");
		read_uuid_read_30();
	}

	/**
	 * First link of the chain. A missing service or characteristic returns without a read, so no
	 * callback follows and the chain ends.
	 */
	public void read_uuid_read_30() {
		if (debug)
			Log.i(TAG, "read 0x2A30 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		if (debug)
			Log.i(TAG, "lpcbtdevice.get_PROTOCOL_STRING():"
					+ lpcbtdevice.get_PROTOCOL_STRING());
		// Protocol String Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicProtocolString = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_PROTOCOL_STRING()));

		if (mGATTCharacteristicProtocolString == null) {
			if (debug)
				Log.e(TAG, "Protocol String Characteristic Not Found!!!");
			return;
		} else {

			// read protocol string
			mBluetoothGatt.readCharacteristic(mGATTCharacteristicProtocolString);
		}
	}

	/**
	 * Reads the accessory-name characteristic. Like the other links, it stops the chain if the
	 * characteristic is missing.
	 */
	public void read_uuid_read_31() {
		if (debug)
			Log.i(TAG, "read 0x2A31 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Accessory Name Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicAccessoryName = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_ACCESSORY_NAME()));
		if (mGATTCharacteristicAccessoryName == null) {
			Log.e(TAG, "Accessory name String Characteristic Not Found!!!");
			return;
		} else {
			// read accessory name
			mBluetoothGatt.readCharacteristic(mGATTCharacteristicAccessoryName);
		}
	}

	/**
	 * Reads the firmware-version characteristic.
	 */
	public void read_uuid_read_26() {
		if (debug)
			Log.i(TAG, "read 0x2A26 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Firmware Version Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicFirmVerson = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_FIRMWARE_VERSION()));
		if (mGATTCharacteristicFirmVerson == null) {
			if (debug)
				Log.e(TAG, "Firmware verson String Characteristic Not Found!!!");
			return;
		} else {
			// read firmware version
			mBluetoothGatt.readCharacteristic(mGATTCharacteristicFirmVerson);
		}
	}

	/**
	 * Reads the hardware-version characteristic.
	 */
	public void read_uuid_read_27() {
		if (debug)
			Log.i(TAG, "read 0x2A27 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Hardware Version Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicHardVerson = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_HARDWARE_VERSION()));
		if (mGATTCharacteristicHardVerson == null) {
			if (debug)
				Log.e(TAG, "Firmware verison String Characteristic Not Found!!!");
			return;
		} else {
			// read hardware version
			mBluetoothGatt.readCharacteristic(mGATTCharacteristicHardVerson);
		}
	}

	/**
	 * Reads the manufacturer characteristic.
	 */
	public void read_uuid_read_29() {
		if (debug)
			Log.i(TAG, "read 0x2A29 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Accessory Manufacturer Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicAccessoryMenufa = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_ACCESSORY_MANUFA()));
		if (mGATTCharacteristicAccessoryMenufa == null) {
			if (debug)
				Log.e(TAG,
						"Accessory manufature String Characteristic Not Found!!!");
			return;
		} else {
			// read accessory manufacturer
			mBluetoothGatt
					.readCharacteristic(mGATTCharacteristicAccessoryMenufa);
		}
	}

	/**
	 * Reads the model characteristic.
	 */
	public void read_uuid_read_24() {
		if (debug)
			Log.i(TAG, "read 0x2A24 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Accessory Model Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicAccessoryModel = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_ACCESSORY_MODEL()));
		if (mGATTCharacteristicAccessoryModel == null) {
			if (debug)
				Log.e(TAG,
						"Accessory model String Characteristic Not Found!!!");
			return;
		} else {
			// read accessory model
			mBluetoothGatt
					.readCharacteristic(mGATTCharacteristicAccessoryModel);
		}
	}

	/**
	 * Reads the serial characteristic, whose callback issues no further read.
	 */
	public void read_uuid_read_25() {
		if (debug)
			Log.i(TAG, "read 0x2A25 uuid charachteristic");
		if (null == mGattServiceIDPS) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		// Accessory Serial Characteristic
		BluetoothGattCharacteristic mGATTCharacteristicAccessorySerial = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice
						.get_ACCESSORY_SERIAL()));
		if (mGATTCharacteristicAccessorySerial == null) {
			if (debug)
				Log.e(TAG,
						"Accessory serial String Characteristic Not Found!!!");
			return;
		} else {
			// read accessory serial
			mBluetoothGatt
					.readCharacteristic(mGATTCharacteristicAccessorySerial);
		}
	}

	/**
	 * sendData To Ble Ble
	 * 
	 * @param device
	 *            目标设备
	 * @param data
	 *            发送的数据
	 */
	public void sendData(BluetoothDevice device, byte[] data) {
		// Looks up the device's own gatt and write characteristic, so any registered device can be
		// addressed, not just the last one connected. Unregistered devices and a null device
		// return silently, and the write result is not reported.
		BluetoothGatt lastGatt = device == null ? null : mapBleGatt.get(device.getAddress().replace(
				":", ""));
		BluetoothGattCharacteristic transTemp = device == null ? null : mapBleTrans.get(device
				.getAddress().replace(":", ""));
		if (device != null && lastGatt != null) {
			if (null != transTemp) {
				transTemp.setValue(data);
				lastGatt.writeCharacteristic(transTemp);
			} else {
				if (debug)
					Log.e(TAG, "CHRASTERISTIC_SEND is not created");
				return;
			}
		} else {
			if (debug)
				Log.e(TAG, "device is null");
			return;
		}
	}

	/**
	 * 通过反射调用BluetoothGatt的refresh方法刷新缓存
	 * 
	 * @param gatt
	 *            需要更新的设备GATT
	 * @return 返回是否更新成功
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		// getMethod finds BluetoothGatt's public no-argument refresh method by reflection. A
		// missing method or any failed invocation is caught and reported as false.
		try {
			Method method = gatt.getClass().getMethod(
					"refresh", new Class[0]);
			if (method != null) {
				return ((Boolean) method.invoke(
						gatt, new Object[0])).booleanValue();
			}
		} catch (Exception e) {
			Log.e(TAG, "An exception occured while refreshing device");
		}
		return false;
	}

	/** 获取协议版本 */
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	/** 获取附件名称 */
	public String getAcceName() {
		return acceName;
	}
	public void setAcceName(String acceName) {
		this.acceName = acceName;
	}
	/** 获取固件版本 */
	public String getAcceFirm() {
		return acceFirm;
	}
	public void setAcceFirm(String acceFirm) {
		this.acceFirm = acceFirm;
	}
	/** 获取硬件版本 */
	public String getAcceHard() {
		return acceHard;
	}
	public void setAcceHard(String acceHard) {
		this.acceHard = acceHard;
	}
	/** 获取制造商 */
	public String getAcceManu() {
		return acceManu;
	}
	public void setAcceManu(String acceManu) {
		this.acceManu = acceManu;
	}
	/** 获取型号 */
	public String getAcceMode() {
		return acceMode;
	}
	public void setAcceMode(String acceMode) {
		this.acceMode = acceMode;
	}
	/** 获取序列号 */
	public String getAcceSeri() {
		return acceSeri;
	}
	public void setAcceSeri(String acceSeri) {
		this.acceSeri = acceSeri;
	}
	/** 获取操作状态 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	/** 连接的新状态 值为0表示已断开 2表示已连接 */
	public int getNewState() {
		return newState;
	}
	public void setNewState(int newState) {
		this.newState = newState;
	}
	/**
	 * @return 读取的characteristic的uuid
	 */
	public UUID getCharUuid() {
		// Set by onCharacteristicRead on both the success and failure paths.
		return charUuid;
	}
	public void setCharUuid(UUID charUuid) {
		this.charUuid = charUuid;
	}
	/** 获取RSSI */
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	/** Returns the content of the advertisement record offered by the remote device */
	public byte[] getScanRecord() {
		return scanRecord;
	}
	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}
	/**
	 * @return 通过读取操作得到的VALUE
	 */
	public byte[] getCharacteristicReadValue() {
		return characteristicReadValue;
	}
	public void setCharacteristicReadValue(byte[] characteristicReadValue) {
		this.characteristicReadValue = characteristicReadValue;
	}
	/**
	 * @return
	 *         characteristic.getValue()获取到的bytes值,一般用于蓝牙收到数据变化时的CALLBACK
	 */
	public byte[] getCharacteristicChangedValue() {
		return characteristicChangedValue;
	}
	public void setCharacteristicChangedValue(byte[] characteristicChangedValue) {
		this.characteristicChangedValue = characteristicChangedValue;
	}
	/**
	 * @return 通过读取操作得到的Descriptor VALUE
	 */
	public byte[] getDescriptorReadValue() {
		return descriptorReadValue;
	}
	public void setDescriptorReadValue(byte[] descriptorReadValue) {
		this.descriptorReadValue = descriptorReadValue;
	}

	/**
	 * Disconnect and close the current GATT connection
	 */
	public void close() {
		// Only closes the most recent connection. Its map entries stay until a disconnect callback
		// or closeAll removes them.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void closeAll() {
		// Disconnects and closes every registered gatt and empties both maps. mBluetoothGatt is
		// cleared only if it was registered, so a connection still in discovery stays open.
		for (Map.Entry<String, BluetoothGatt> entry : mapBleGatt.entrySet()) {
			entry.getValue().disconnect();
			entry.getValue().close();
		}
		if (mBluetoothGatt != null && mapBleGatt.containsValue(mBluetoothGatt))
			mBluetoothGatt = null;
		mapBleGatt.clear();
		mapBleTrans.clear();
	}

	/** 私有方法 */
	private static String Bytes2HexString(byte[] b) {
		// Each byte is masked to 0..255 and padded to two uppercase hex digits. For example,
		// {0x05, (byte)0xAB} gives "05AB", and an empty array gives "".
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Cancels the pending refresh task and its timer thread, and does nothing when none exists.
	 */
	private void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
}
