package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;

import java.io.IOException;

/**
 * The app's handle on an HS4S scale. It links the scale (ConnectionThread + Hs4sDevice, retried
 * every 3 s until it works or disconnect is called), and reports through broadcast Intents: the
 * action names below, which DeviceManager prefixes with the package name. Authorization with the
 * cloud reports its status as MSG_HS4S_USER_DATA.
 */
public class Hs4sControl {

	public static String MSG_HS4S_CONNECTED = "msg.hs4s.connected";
	public static String MSG_HS4S_DISCONNECT = "msg.hs4s.disconnect";
	public static String MSG_HS4S_MAC = "msg.hs4s.mac";
	public static String MSG_HS4S_REALTIME_DATA = "msg.hs4s.realtime.data";
	public static String MSG_HS4S_REALTIME_DATA_EXTRA = "msg.hs4s.realtime.data.extra";
	public static String MSG_HS4S_RESULT_DATA = "msg.hs4s.result.data";
	public static String MSG_HS4S_RESULT_DATA_EXTRA = "msg.hs4s.result.data.extra";
	public static String MSG_HS4S_OFFLINE_DATA = "msg.hs4s.offline.data";
	public static String MSG_HS4S_OFFLINE_DATA_EXTRA = "msg.hs4s.offline.data.extra";
	public static String MSG_HS4S_USER_DATA = "msg.hs4s.user.data";
	public static String MSG_HS4S_USER_DATA_EXTRA = "msg.hs4s.user.data.extra";

	String userId;
	Intent intent;
	Context context;
	boolean cancelled = false;
	private BluetoothDevice device;
	private ConnectionThread transport;
	private Hs4sDevice hs4sDevice;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Hs4sControl(Context context, BluetoothDevice device) {
		this.context = context;
		this.device = device;
	}

	static void connect(Hs4sControl control, String address, String name) {
		control.connect(address, name);
	}

	private void connect(String address, String name) {
		BluetoothSocket socket = null;
		try {
			socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(HSCommManager.SPP_UUID);
			socket.connect();
			this.transport = new ConnectionThread(this.context, this.device, socket);
			this.hs4sDevice = new Hs4sDevice(this.transport, this.context, this.device, this);
			if (this.userId != null) {
				this.hs4sDevice.setUserId(this.userId);
			}
			this.transport.start();
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
			this.handler.postDelayed(new Hs4sRetryTask(this, address, name), 3000);
		}
	}

	/**
	 * Authorizes the user's use of the scale with the cloud ("OpenApiWeight"). The status goes out
	 * as MSG_HS4S_USER_DATA; 1 to 4 then fetch the upload token, 33 asks the user's consent.
	 */
	public void connect(String userId, final String clientId, final String clientSecret) {
		setUserId(userId);
		new Thread() {
			@Override
			public void run() {
				int status = ApiClient.authenticate(context, new String[] { "OpenApiWeight" }, clientId,
						clientSecret, Hs4sControl.this.userId);
				if (status == 33) {
					new Hs4sAuthDialogThread(Hs4sControl.this, context, clientId, clientSecret).start();
					return;
				}
				notifyUserStatus(status);
				if (status >= 1 && status <= 4) {
					new Hs4sAuthTask(Hs4sControl.this, context, Hs4sControl.this.userId).start();
				}
			}
		}.start();
	}

	void notifyUserStatus(int status) {
		this.intent = new Intent(MSG_HS4S_USER_DATA);
		this.intent.putExtra(MSG_HS4S_MAC, this.device.getAddress().replace(":", ""));
		this.intent.putExtra(MSG_HS4S_USER_DATA_EXTRA, status);
		this.context.sendBroadcast(this.intent);
	}

	/**
	 * The id under which results are stored and uploaded.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		if (this.hs4sDevice != null) {
			this.hs4sDevice.setUserId(userId);
		}
	}

	/**
	 * userIndex is the scale's user slot sent with state 1.
	 */
	public void setMeasureParams(int userIndex, int weighValue) {
		this.hs4sDevice.setMeasureParams(userIndex, weighValue);
	}

	/**
	 * 1: send the clock, the user and the gate, then measure; 2: send the clock and read the
	 * offline records.
	 */
	public void setState(int state) {
		this.hs4sDevice.setState(state);
	}

	public void disconnect() {
		this.cancelled = true;
		if (this.transport != null) {
			this.transport.disconnect();
		}
	}
}
