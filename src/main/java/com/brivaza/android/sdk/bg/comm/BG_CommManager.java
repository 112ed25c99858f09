/*
 * Manages classic Bluetooth serial connections to BG5 devices. It keeps a static map from
 * colon-free MAC address to the BG5Control of each identified device. ConnectBluetoothDevice opens
 * an RFCOMM socket and starts a ConnectedThread whose disconnects are reported back to
 * msgDisconnect. It then runs identification and, on success, stores the control and notifies
 * observers. The constructor registers a HeadsetPlugReceiver and records the current music volume
 * for that receiver to restore. unRegister unregisters the receiver, stops every stored control
 * and empties the map.
 */
package com.brivaza.android.sdk.bg.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.bluetooth.ConnectedThread;
import com.brivaza.android.sdk.bg.listener.DisconnectListener;
import com.brivaza.android.sdk.bg.observer.BGCommMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BG_CommManager implements DisconnectListener {
	BroadcastReceiver receiver;
	boolean debug = true;
	/** Android bluetooth api */
	private final BluetoothAdapter bluetoothAdapter;
	/** BG_Control list */
	private static Map bg5ControlMap = new ConcurrentHashMap();
	/** BG_Control */
	private BG5Control bg5Control;
	/**
	 * Standard Serial Port Profile UUID, used when opening the socket by service record.
	 */
	private UUID sppUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket socket = null;
	public BGCommMsgSubject msgSubject;
	String tag = "BGCommManager";
	public static ArrayList bluetoothList = new ArrayList();
	private ConnectedThread ioThread;
	private Context context;
	AudioManager audioManager;
	/**
	 * Music volume captured when the manager is built; the headset receiver restores it on unplug.
	 */
	static int savedVolume = 0;
	/**
	 * Set by the headset receiver on plug and cleared on unplug. It is static, so it is shared by
	 * every manager instance.
	 */
	static boolean headsetPlugged = false;

	public BG_CommManager(Context context) {
		receiver = new HeadsetPlugReceiver(this);
		this.context = context;
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		initReceiver();
		msgSubject = new BGCommMsgSubject();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Maps an uppercase hex digit to 0 to 15. Any other character, including a lowercase digit,
	 * makes indexOf return -1, which casts to byte -1.
	 */
	private static byte hexCharToByte(char argc) {
		return (byte) "0123456789ABCDEF".indexOf(argc);
	}

	/**
	 * Close errors are ignored, and the field is nulled either way so later calls see no socket.
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	/**
	 * get BG5 control
	 * 
	 * @param address
	 *            device address without colons
	 */
	public static BG5Control getBG5Control(String address) {

		// Scans the entries linearly by key and returns null when no control is stored under the
		// address.
		Iterator it = bg5ControlMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BG5Control> entry = (Map.Entry<String, BG5Control>) it
					.next();
			String key = entry.getKey();
			if (key.equals(address)) {
				BG5Control ble_Control = entry.getValue();
				return ble_Control;
			}
		}
		return null;
	}

	/**
	 * get Bluetooth Control Map
	 */
	public static Map getBluetoothControlMap() {
		return bg5ControlMap;
	}

	/**
	 * Connect Bluetooth Device
	 */
	public boolean ConnectBluetoothDevice(BluetoothDevice device) {
		// A device already in the map is refused before its existing socket or control is touched.
		if (isInMap(device.getAddress().replace(":", "")))
			return false;
		try {
			// Any socket left from an earlier attempt is closed before a new one replaces it.
			if (socket != null) {
				socket.close();
				socket = null;
			}
			socket = device.createRfcommSocketToServiceRecord(sppUuid);
			socket.connect();

		} catch (final IOException e) {
			return false;
		} catch (final ConcurrentModificationException e) {
			return false;
		}
		if (socket == null) {
			return false;
		}
		// The I/O thread starts before Identification runs. Attaching this manager routes the
		// thread's disconnect reports to msgDisconnect.
		this.ioThread = new ConnectedThread(socket);
		this.ioThread.disconnectObservers.attach(this);
		this.ioThread.start();
		bg5Control = new BG5Control(device, ioThread);
		// 身份验证
		if (debug) {
		}
		boolean identify = bg5Control.Identification();
		// On success the control is stored under the colon-free remote address, the same key form
		// that isInMap and getBG5Control expect.
		if (identify) {
			if (debug) {
			}
			// success
			// 身份验证通过
			// bluetooth control
			bg5ControlMap.put(socket.getRemoteDevice().getAddress()
					.replace(":", ""), bg5Control);
			// 通知所有注册的监听者
			String address = socket.getRemoteDevice().getAddress()
					.replace(":", "");
			Enumeration observers = msgSubject.observers();
			while (observers.hasMoreElements()) {
				((Interface_Observer_BGCoomMsg) observers.nextElement())
						.msgDeviceConnect_Bg(address, "BG5");
			}
			// 通知蓝牙空闲
			context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			return true;
		} else {
			if (debug) {
			}
			// 没有通过身份验证
			// fail
			bg5Control.stop();
			// On failure the control is stopped and the socket closed. MSG_BT_IDLE is broadcast in
			// both outcomes.
			closeSocket();
			// 通知蓝牙空闲
			context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
		}
		return false;
	}

	/**
	 * 手动连接读取密码
	 * 
	 * @param device
	 *            device to connect
	 */
	public boolean getBg5EE(BluetoothDevice device) {
		// Like the connect path, this refuses devices already in the map, but it never adds its
		// own control to the map, even when readEE succeeds.
		if (isInMap(device.getAddress().replace(":", "")))
			return false;
		// 反射创建socket
		Method m;
		try {
			// Uses the hidden createRfcommSocket(int) method by reflection, opening channel 10
			// directly instead of looking up the service UUID.
			m = device.getClass().getMethod("createRfcommSocket",
					new Class[] { int.class });
			closeSocket();
			socket = (BluetoothSocket) m.invoke(device, 10);
			// PIN 取 MAC 地址的后四个字节
			String mac = device.getAddress();
			mac = mac.replace(":", "");
			// Each pair of hex digits becomes one byte, so a 12-digit address yields six bytes and
			// the PIN is the last four of them. Lowercase digits would map to -1 and corrupt the
			// PIN.
			byte[] buff = new byte[mac.length() / 2];

			char[] array = mac.toCharArray();
			for (int i = 0; i < buff.length; i++) {
				buff[i] = (byte) (hexCharToByte(array[i * 2]) << 4 | hexCharToByte(array[i * 2 + 1]));
			}
			byte[] pins = new byte[4];
			pins[0] = buff[buff.length - 4];
			pins[1] = buff[buff.length - 3];
			pins[2] = buff[buff.length - 2];
			pins[3] = buff[buff.length - 1];
			// setPin is also invoked reflectively, and this happens before socket.connect().
			m = device.getClass().getMethod("setPin", new Class[] { byte[].class });
			m.invoke(device, new Object[] { pins });
			socket.connect();
			this.ioThread = new ConnectedThread(socket);
			this.ioThread.disconnectObservers.attach(this);
			this.ioThread.start();
			bg5Control = new BG5Control(device, ioThread);
			if (debug) {
			}
			// 读取验证码
			boolean result = bg5Control.readEE();
			// A false result from readEE returns false without closing the socket here.
			if (result) {
				if (debug) {
				}
				return true;
			} else {

				if (debug) {
				}
			}
		} catch (SecurityException e) {
			// Every reflection or I/O failure prints the trace, closes the socket and returns
			// false.
			e.printStackTrace();
			closeSocket();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			closeSocket();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			closeSocket();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			closeSocket();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			closeSocket();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			closeSocket();
			return false;
		}
		return false;
	}

	/**
	 * 动态注册广播监听事件 监听耳机插拔
	 */
	public void initReceiver() {
		// One receiver gets both headset and discovery broadcasts; HeadsetPlugReceiver returns
		// early for any action other than headset plug.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		// 需要添加发现蓝牙
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Keys are colon-free addresses, so callers must strip colons first, as both connect methods
	 * do.
	 */
	public boolean isInMap(String address) {
		Iterator it = bg5ControlMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BG5Control> entry = (Map.Entry<String, BG5Control>) it
					.next();
			String key = entry.getKey();
			if (key.equals(address)) {
				// 已经有在map中了
				if (debug) {
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void msgDisconnect(String address, String type) {
		// 删除map中的bg_control
		if (isInMap(address)) {
			// Only a known address is removed and reported, so a repeated disconnect for the same
			// device produces no second notification.
			bg5ControlMap.remove(address);
			// 通知设备已经断开
			msgSubject.notifyDeviceDisconnect(address, type);
		}
	}

	/**
	 * Stops each stored control but leaves the entries in the map; unRegister clears them
	 * afterwards.
	 */
	synchronized public void stop() {
		Iterator it = bg5ControlMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, BG5Control> entry = (Map.Entry<String, BG5Control>) it
					.next();
			BG5Control ble_Control = entry.getValue();
			ble_Control.stop();
		}

	}

	public void unRegister() {
		// Android throws IllegalArgumentException for a receiver that is not registered. A second
		// call therefore fails before stop runs.
		context.unregisterReceiver(receiver);
		stop();
		bg5ControlMap.clear();
	}
}
