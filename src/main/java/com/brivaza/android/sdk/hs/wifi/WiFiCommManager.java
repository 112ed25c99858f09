/*
 * Discovers HS5 Wi-Fi devices on the local network over UDP and tracks which ones stay online.
 * init binds a shared socket on port 8000, posts a receiver on a HandlerThread, registers this
 * object for its IDPS packets and starts a timer. refreshOnlineDevices ages each device's counter
 * and broadcasts a 7-byte query to port 10000, while parseIdpsPacket validates replies, builds an
 * HS5WiFiControl for each new MAC and resets the counters of known ones. Connects and disconnects
 * are reported through msgSubject. The socket, receiver and device map are static, so all callers
 * share them.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.brivaza.android.sdk.hs.dispatch.IdpsListener;
import com.brivaza.android.sdk.hs.observer_comm.CommSubject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives IDPS packets as an IdpsListener; getInstance returns the one instance kept by
 * WiFiCommHolder.
 */
public class WiFiCommManager implements IdpsListener {

	String tag;
	
	/**
	 * Shared receiver: init and restartUdp replace it, and closeUdpSoket stops it through
	 * ReceiveThread.running.
	 */
	public static ReceiveThread receiveThread;
	private Context context;
	DatagramPacket broadcastPacket;
	InetAddress broadcastAddress;
	boolean debug;
	public CommSubject msgSubject;
	/**
	 * Bound to local port 8000; null until init or restartUdp binds it, and set back to null
	 * whenever it is closed.
	 */
	public static DatagramSocket udpSocket;//用于UDP广播
	/**
	 * Maps a MAC hex string to the HS5WiFiControl of each device considered online; it is
	 * concurrent because the timer thread and other threads both read and change it.
	 */
	public static Map mapHS5Online = new ConcurrentHashMap();
	/**
	 * Maps a MAC to the refresh rounds left before that device is dropped; each valid IDPS packet
	 * resets it to 5, and refreshOnlineDevices lowers it by one.
	 */
	Map macOnlineCounts;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Set true by cancelWifi_timer and false by restartUdp.
	 */
	public static boolean isRunning;
	
	private String protocolVersion;	//协议版本号
	private String signature;  //签名
	private String hardwareCodeVersion;  //软件版本号
	private String hardwareVersion;  //硬件版本号
	private String producer;   //制造商
	private String model;  //产品型号
	private String sequenceNum;  //设备序列号
	private String deviceName; //设备名称
	private String deviceIp;  //设备IP地址
	private String deviceMac;  //设备MAC地址
	
	/**
	 * Control for the most recently discovered new device, returned by getControl.
	 */
	private HS5WiFiControl control;
	/**
	 * Looper thread that runs the receiver; handler posts to it and is created only on the first
	 * init.
	 */
	HandlerThread handlerThread;
	private Handler handler;
	
	public static WiFiCommManager getInstance() {
		    return WiFiCommHolder.instance;
	}

	private WiFiCommManager() {
		this.debug = true;
		this.tag ="WiFiConnect";
		
		this.macOnlineCounts = new ConcurrentHashMap();
	}

	// package-level access to the private constructor
	WiFiCommManager(byte b) {
		this();
	}

	/**
	 * Cancels any earlier timer so this method leaves only one RunningCheckTask scheduled: first
	 * run after 1 s, then every 5 s. A cancelled Timer cannot be scheduled again, so a fresh one
	 * is made each time.
	 */
	private void startTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
		this.timer = new Timer();
		this.timerTask = new RunningCheckTask(this);
		try {
			this.timer.schedule(this.timerTask, 1000L, 5000L);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// Counts down each device's online counter, drops devices that reach zero,
	// then broadcasts a query packet to port 10000.
	static void refreshOnlineDevices(WiFiCommManager manager) {
		// The ConcurrentHashMap iterator tolerates the removes and puts below without
		// ConcurrentModificationException. Example: a device last seen with count 5 goes 5, 4, 3,
		// 2, 1, 0 over five calls and is removed, with a disconnect event, on the sixth call
		// unless a new IDPS packet arrives.
		Iterator iterator = manager.macOnlineCounts.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (((Integer) entry.getValue()).intValue() == 0) {
				mapHS5Online.remove(entry.getKey());
				manager.macOnlineCounts.remove(entry.getKey());
				if (manager.debug) {
					String tag = manager.tag;
					new StringBuilder().append("mac:").append((String) entry.getKey());
				}
				// Needs msgSubject, which init creates, to be set before the first call.
				manager.msgSubject.notifyDeviceDisconnect((String) entry.getKey(), "HS5WIFI");
			} else {
				manager.macOnlineCounts.put((String) entry.getKey(), ((Integer) entry.getValue()).intValue() - 1);
			}
		}
		if (manager.debug) {
			String tag = manager.tag;
		}
		try {
			try {
				// Broadcast must be enabled on the socket before sending to 255.255.255.255 (system
				// property hs5.broadcastAddress, so that tests can point it at 127.0.0.1). On
				// failure the shared socket is closed and nulled, and restartUdp will bind it
				// again.
				udpSocket.setBroadcast(true);
				manager.broadcastAddress = InetAddress.getByName(System.getProperty("hs5.broadcastAddress", "255.255.255.255"));
			} catch (SecurityException | SocketException | UnknownHostException e) {
				e.printStackTrace();
				if (udpSocket != null) {
					udpSocket.close();
					udpSocket = null;
				}
				return;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
			// Fixed 7-byte query, sent once per call to port 10000 at broadcastAddress.
			byte[] command = new byte[] { -80, 4, 0, 0, -1, -48, -49 };
			manager.broadcastPacket = new DatagramPacket(command, 7, manager.broadcastAddress, 10000);
			int sendCount = 1;
			while (sendCount-- > 0) {
				if (manager.debug) {
					String tag = manager.tag;
					new StringBuilder().append("msg sent").append(
							HexUtil.bytesToHex(manager.broadcastPacket.getData(), manager.broadcastPacket.getData().length));
				}
				// A send failure lands in the outer IOException handler and leaves the socket
				// open.
				udpSocket.send(manager.broadcastPacket);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (manager.debug) {
			String tag = manager.tag;
		}
	}

	/**
	 * Stops the periodic task without touching the socket or the device maps; restartUdp schedules
	 * it again.
	 */
	public void cancelWifi_timer() {
		isRunning = true;
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	/**
	 * Stops the receiver, closes the shared socket and forgets every device without sending
	 * disconnect events, so a device heard again later is reported as a new connect. Setting
	 * running to true is the state init reads as no active receiver; removeCallbacks only drops a
	 * post that has not started yet.
	 */
	public void closeUdpSoket() {
		if ((this.receiveThread != null) && (this.handler != null)) {
			ReceiveThread.running = true;
			this.handler.removeCallbacks(this.receiveThread);
			if (this.debug) {
				String tag = this.tag;
			}
		}
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
		this.macOnlineCounts.clear();
		mapHS5Online.clear();
	}

	/**
	 * Accepts only packets of at least 135 bytes with fixed values at indexes 0, 1, 4 and 5, whose
	 * byte 134 equals the byte-wrapped sum of bytes 2 to 133; anything else is ignored. The fields
	 * then sit back to back from index 6 through 133, and each is turned into a hex string.
	 */
	private void parseIdpsPacket(byte[] dataBytes) {
		if ((dataBytes != null) && (dataBytes.length > 134)
				&& (dataBytes[0] == -96) && (dataBytes[1] == -124) && (dataBytes[4] == -87)
				&& (dataBytes[5] == -16)) {
			// Byte arithmetic wraps mod 256: bytes summing to 300 give 44.
			byte sum = 0;
			for (int i = 2; i < 134; i++)
				sum = (byte) (sum + dataBytes[i]);
			if (sum == dataBytes[134]) {
				this.protocolVersion = HexUtil.bytesToHexRange(dataBytes, 6, 16);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps protocoleVersion").append(this.protocolVersion);
				}
				this.signature = HexUtil.bytesToHexRange(dataBytes, 22, 16);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps signature").append(this.signature);
				}
				this.hardwareCodeVersion = HexUtil.bytesToHexRange(dataBytes, 38, 3);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps hardwareCodeVersion").append(this.hardwareCodeVersion);
				}
				this.hardwareVersion = HexUtil.bytesToHexRange(dataBytes, 41, 3);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps hardwareVersion").append(this.hardwareVersion);
				}
				this.producer = HexUtil.bytesToHexRange(dataBytes, 44, 16);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps producer").append(this.producer);
				}
				this.model = HexUtil.bytesToHexRange(dataBytes, 60, 16);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps model").append(this.model);
				}
				this.sequenceNum = HexUtil.bytesToHexRange(dataBytes, 76, 16);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps sequnceNum").append(this.sequenceNum);
				}
				this.deviceName = HexUtil.bytesToHexRange(dataBytes, 92, 32);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps deviceName").append(this.deviceName);
				}
				// The parsing takes two hex digits per byte as one decimal octet, so hex text
				// C0A80105 gives 192.168.1.5.
				String ipSplit = HexUtil.bytesToHexRange(dataBytes, 124, 4);
				this.deviceIp = (Integer.valueOf(ipSplit.substring(0, 2), 16) + "."
						+ Integer.valueOf(ipSplit.substring(2, 4), 16) + "."
						+ Integer.valueOf(ipSplit.substring(4, 6), 16) + "." + Integer
							.valueOf(ipSplit.substring(6), 16));

				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps IP address").append(this.deviceIp);
				}

				this.deviceMac = HexUtil.bytesToHexRange(dataBytes, 128, 6);
				if (this.debug) {
					String tag = this.tag;
					new StringBuilder().append("idps deviceMac").append(this.deviceMac);
				}
				// On the first sighting of this MAC, turns Wi-Fi on if needed, builds and fills an
				// HS5WiFiControl, records it with a counter of 5 and reports a connect; this needs
				// the context set by init.
				if (!mapHS5Online.containsKey(this.deviceMac)) {
					if (this.debug) {
						String tag = this.tag;
					}
					WifiManager manager=null;
					manager = (WifiManager) this.context
							.getSystemService(Context.WIFI_SERVICE);
					if (!manager.isWifiEnabled()) {
						manager.setWifiEnabled(true);
					}
					// reconnect() returns false on newer systems; the control still needs the
					// manager, whose connection info UdpSender reads.
					manager.reconnect();
					control = new HS5WiFiControl(this.context,manager,this.deviceIp);

					control.setDeviceIP(deviceIp);
					control.setDeviceMac(deviceMac);
					control.setDeviceName(deviceName);
					control.setHardwareVersion(hardwareVersion);
					control.setModel(model);
					control.setProducer(producer);
					control.setProtocoleVersion(protocolVersion);
					control.setSequnceNum(sequenceNum);
					control.setSignature(signature);
					control.setSoftwareVersion(hardwareCodeVersion);
					mapHS5Online.put(this.deviceMac, control);
					this.macOnlineCounts.put(this.deviceMac, Integer.valueOf(5));
					this.msgSubject.notifyDeviceConnect(this.deviceMac, "HS5WIFI");
				} else {
					if (this.debug) {
						String tag = this.tag;
					}

					// For a known device only the counter is refreshed, so no second connect event
					// fires.
					this.macOnlineCounts.put(this.deviceMac, Integer.valueOf(5));
				}
			} else {
				if (this.debug) {
					String tag = this.tag;
				}
			}

		} else if (this.debug) {
			String tag = this.tag;
		}

	}

	/**
	 * Returns null for a MAC that is not currently online; ConcurrentHashMap throws
	 * NullPointerException for a null key.
	 */
	public static HS5WiFiControl getHs5Device(String macAddress) {
		return (HS5WiFiControl) mapHS5Online.get(macAddress);
	}

	/**
	 * Can be called repeatedly: the socket, HandlerThread, handler and receiver are each created
	 * only when missing or stopped, but msgSubject is replaced every time, so observers must
	 * attach after the last init.
	 */
	public void init(final Context context) {
		this.context = context;
		if (udpSocket == null) {
			try {
				// A bind failure, such as port 8000 already being in use, leaves udpSocket null;
				// queries are then skipped until restartUdp binds it.
				udpSocket = new DatagramSocket(8000);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		if ((this.handlerThread == null) || (!this.handlerThread.isAlive())) {
			handlerThread = new HandlerThread("MyHandlerThread");
			this.handlerThread.start();
		} else if (this.debug) {
			String tag = this.tag;
		}
		if (this.handler == null) {
			// Bound to handlerThread's looper, so posted receivers run on that thread.
			handler = new Handler(handlerThread.getLooper());
		} else if (this.debug) {
			String tag = this.tag;
		}
		// The receiver runs as a Runnable on handlerThread, so isAlive() is always false; a receiver
		// is looping while ReceiveThread.running is false. A second one would never run, and the
		// senders that listen to it would get no reply.
		if ((this.receiveThread == null) || ReceiveThread.running) {
			this.receiveThread = new ReceiveThread();
			if (this.handler != null) {
				this.handler.post(this.receiveThread);
			}
		} else if (this.debug) {
			String tag = this.tag;
		}

		// Registers this object for IDPS packets from the receiver, whether new or reused.
		this.receiveThread.dataHandler.addListener(this);
		this.msgSubject = new CommSubject();
		this.startTimer();
	}

	/**
	 * Rebinds port 8000 only when the socket is null, after closeUdpSoket or a failed broadcast
	 * setup; the new receiver is posted only if init has already created a handler. In every case
	 * isRunning is cleared and the timer restarted.
	 */
	public void restartUdp() {
		if (udpSocket == null) {
			try {
				udpSocket = new DatagramSocket(8000);
				if ((this.receiveThread == null) || (!this.receiveThread.isAlive())) {
					this.receiveThread = new ReceiveThread();
					// false lets the new receiver loop; closeUdpSoket had left the flag true.
					ReceiveThread.running = false;
					this.receiveThread.dataHandler.addListener(this);
					if (this.msgSubject == null) {
						this.msgSubject = new CommSubject();
					}
				} else if (this.debug) {
					String tag = this.tag;
				}

				if (this.handler != null) {
					String tag = this.tag;
					this.handler.post(this.receiveThread);
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}

		isRunning = false;
		this.startTimer();
	}

	/**
	 * Starts one CloseConnectionThread per online device, each given this manager and its map
	 * entry; the maps are not cleared here.
	 */
	public void stop() {
		Iterator it = mapHS5Online.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			new CloseConnectionThread(this, entry).start();
		}
	}

	/**
	 * Stops the timer and empties the device map but leaves macOnlineCounts, the socket and the
	 * receiver in place; no disconnect events are sent.
	 */
	public void unReceiver() {
		cancelWifi_timer();
		mapHS5Online.clear();
	}

	/**
	 * Called by the receiver's dispatcher for each packet; all validation happens in
	 * parseIdpsPacket.
	 */
	@Override
	public void idpsByte(byte[] packet) {
		if (this.debug) {
			String tag = this.tag;
			new StringBuilder().append("接收：").append(HexUtil.bytesToHex(packet, packet.length));
		}
		this.parseIdpsPacket(packet);
	}

	/**
	 * Null until the first new device has been parsed.
	 */
	public HS5WiFiControl getControl() {
		return control;
	}

}
