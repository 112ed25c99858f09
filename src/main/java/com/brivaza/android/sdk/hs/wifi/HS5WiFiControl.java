package com.brivaza.android.sdk.hs.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.hs.data.SyncUploader;
import com.brivaza.android.sdk.hs.bluetooth.AuthBase;
import com.brivaza.android.sdk.hs.data.HsResultDao;
import com.brivaza.android.sdk.hs.data.HsResultRecord;
import com.brivaza.android.sdk.hs.dispatch.DataListener;
import com.brivaza.android.sdk.hs.observer_hs5.Subject_HS5WiFi;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An HS5 scale on the WiFi network, found by WiFiCommManager. The app logs the user in (the cloud's
 * authorization, "OpenApiWeight"); a granted login connects: the scale's authentication (A9 FA/FC,
 * as the HS4S's) and the session (A9 31 with the clock). The scale then sends its weights as events
 * (0x35 live, 0x36 stable, 0x37 result) and its offline records on request (0x41, 0x42 blocks of
 * 16-byte records). Its users are kept with 0x51 (add or change) and 0x53 (delete); 0x33 closes.
 * Every command is [A9, command, data] through UdpSender, and the reply echoes the command.
 */
public class HS5WiFiControl extends AuthBase implements DataListener {

	public static String userId;
	boolean debug = false;
	boolean busy = false;
	private boolean loggedIn = false;
	String logTag = "HS5WiFiControl";
	String wifiTag = "HS5WiFi";
	String userKey;
	public Subject_HS5WiFi hs5Subject = new Subject_HS5WiFi();
	private Context context;
	private UdpSender sender;
	private byte[] offlineData;

	private String deviceIP;
	private String deviceMac;
	private String deviceName;
	private String hardwareVersion;
	private String model;
	private String producer;
	private String protocoleVersion;
	private String sequnceNum;
	private String signature;
	private String softwareVersion;

	public HS5WiFiControl(Context context, WifiManager wifiManager, String ip) {
		this.context = context;
		this.deviceIP = ip;
		this.sender = new UdpSender(wifiManager, ip);
		WiFiCommManager.receiveThread.eventHandler.addListener(this);
	}

	/**
	 * Authorizes the user's use of the scale; the status reaches msgUserStatus. 1 to 4 connect (2
	 * renews the user's token first), 33 asks the user's consent in a dialog.
	 */
	public void login(final String userId, final String clientId, final String clientSecret) {
		HS5WiFiControl.userId = userId;
		this.userKey = userId;
		new Thread() {
			@Override
			public void run() {
				int status = ApiClient.authenticate(context, new String[] { "OpenApiWeight" }, clientId, clientSecret,
						userId);
				if (status == 33) {
					busy = true;
					new ShowAuthDialogThread(HS5WiFiControl.this, context, clientId, clientSecret).start();
					return;
				}
				hs5Subject.notifyObserverUserStatus(status);
				if (status == 2) {
					loggedIn = true;
					new CredentialLoadThread(HS5WiFiControl.this, context, userId).start();
				} else if (status >= 1 && status <= 4) {
					loggedIn = true;
					connect(userId);
				}
			}
		}.start();
	}

	static void setBusy(HS5WiFiControl control, boolean busy) {
		control.busy = busy;
	}

	static void setLoggedIn(HS5WiFiControl control, boolean loggedIn) {
		control.loggedIn = loggedIn;
	}

	static void showStatusDialog(HS5WiFiControl control, String title, String message) {
		new AlertDialog.Builder(control.context).setTitle(title).setMessage(message).show();
	}

	private byte[] command(int command, byte... data) {
		byte[] packet = new byte[data.length + 2];
		packet[0] = (byte) 0xA9;
		packet[1] = (byte) command;
		System.arraycopy(data, 0, packet, 2, data.length);
		return this.sender.sendWithRetry((byte) 0, packet);
	}

	/**
	 * The scale's authentication, then the session with the phone's clock. msgConnectStatus gets 1
	 * when the scale took both, else 2.
	 */
	void connect(String userId) {
		byte[] challenge = this.sender.sendWithRetry((byte) 0, buildAuthRequest(true, (byte) 0xA9));
		boolean connected = false;
		if (challenge != null && challenge.length >= 50 && challenge[1] == (byte) 0xFB) {
			byte[] answer = buildAuthResponse(Arrays.copyOfRange(challenge, 2, 50), (byte) 0xA9);
			byte[] accepted = this.sender.sendWithRetry((byte) 0, answer);
			if (accepted != null && accepted[1] == (byte) 0xFD) {
				Calendar now = Calendar.getInstance();
				connected = command(0x31, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
						(byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
						(byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)) != null;
			}
		}
		this.hs5Subject.notifyObserverConnectStatus(connected ? 1 : 2);
	}

	/**
	 * Ends the session with the scale.
	 */
	public void CloseConnection() {
		command(0x33);
	}

	/**
	 * Adds or changes the scale's user in slot index (age in years, height in cm, sex 0 female or 1
	 * male); true when the scale took it.
	 */
	public boolean setUser(int index, int age, int height, int sex) {
		return command(0x51, (byte) index, (byte) age, (byte) height, (byte) sex) != null;
	}

	public boolean deleteUser(int index) {
		return command(0x53, (byte) index) != null;
	}

	/**
	 * Asks for the records the scale kept while no phone was there; they reach msgOfflineData as
	 * {"offlineData":[{offlineDate, weightResult}]}, or an empty list.
	 */
	public void getOfflineData() {
		byte[] count = command(0x41);
		this.offlineData = new byte[0];
		if (count == null || count.length < 3 || count[2] == 0) {
			this.hs5Subject.notifyObserverOfflineData(toJson("offlineData", new byte[0]));
		} else {
			// The scale sends its blocks as events; this asks for the first.
			command(0x42);
		}
	}

	/**
	 * Records of 16 bytes: year (2), month, day, hour, minute, second, weight in tenths (2).
	 */
	static String toJson(String key, byte[] records) {
		try {
			JSONArray array = new JSONArray();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i + 9 <= records.length; i += 16) {
				Calendar date = Calendar.getInstance();
				date.set((records[i] & 0xFF) * 256 + (records[i + 1] & 0xFF), (records[i + 2] & 0xFF) - 1,
						records[i + 3] & 0xFF, records[i + 4] & 0xFF, records[i + 5] & 0xFF, records[i + 6] & 0xFF);
				JSONObject item = new JSONObject();
				item.put("offlineDate", format.format(date.getTime()));
				item.put("weightResult", String.valueOf(((records[i + 7] & 0xFF) * 256 + (records[i + 8] & 0xFF)) / 10.0f));
				array.put(item);
			}
			return new JSONObject().put(key, array).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Events: [A0, L, 00, seq, A9, event, data, MAC (6), sum].
	 */
	@Override
	public void dataByte(byte[] data) {
		if (data.length < 13 || data[4] != (byte) 0xA9 || fromOtherScale(data)) {
			return;
		}
		byte[] payload = Arrays.copyOfRange(data, 6, data.length - 7);
		float weight = payload.length >= 2 ? ((payload[0] & 0xFF) * 256 + (payload[1] & 0xFF)) / 10.0f : 0;
		switch (data[5]) {
		case 0x35:
			this.hs5Subject.notifyObserverRealWeight(weight);
			break;
		case 0x36:
			this.hs5Subject.notifyObserverStabWeight(weight);
			break;
		case 0x37:
			saveResult(weight);
			this.hs5Subject.notifyObserverResult(toJson("onLineData", now(weight)));
			break;
		case 0x42:
			// [more, records]: the last block (more 0) ends the transfer.
			this.offlineData = concat(this.offlineData, Arrays.copyOfRange(payload, 1, payload.length));
			if (payload[0] == 0) {
				this.hs5Subject.notifyObserverOfflineData(toJson("offlineData", this.offlineData));
			}
			break;
		default:
			break;
		}
	}

	private boolean fromOtherScale(byte[] data) {
		if (this.deviceMac == null) {
			return false;
		}
		StringBuilder mac = new StringBuilder();
		for (int i = data.length - 7; i < data.length - 1; i++) {
			mac.append(String.format("%02X", data[i] & 0xFF));
		}
		return !mac.toString().equalsIgnoreCase(this.deviceMac.replace(":", "").replace("-", ""));
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] all = Arrays.copyOf(first == null ? new byte[0] : first, (first == null ? 0 : first.length) + second.length);
		System.arraycopy(second, 0, all, all.length - second.length, second.length);
		return all;
	}

	private static byte[] now(float weight) {
		Calendar now = Calendar.getInstance();
		int tenths = Math.round(weight * 10);
		return new byte[] { (byte) (now.get(Calendar.YEAR) >> 8), (byte) now.get(Calendar.YEAR),
				(byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
				(byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
				(byte) (tenths >> 8), (byte) tenths };
	}

	private void saveResult(float weight) {
		long now = System.currentTimeMillis() / 1000;
		HsResultRecord record = new HsResultRecord();
		record.setChangeType(1);
		record.setLastChangeTime(now);
		record.setDataId(this.deviceMac + now);
		record.setCreateTime(now);
		record.setMeasureTime(now);
		record.setMeasureType(1);
		record.setWeight(weight);
		record.setDeviceId(this.deviceMac);
		record.setUploadFlag(1);
		record.setDeviceType(7);
		record.setUserId(this.userKey);
		new HsResultDao(this.context).insert("TB_HSResult", record);
		new SyncUploader(this.context, this.userKey).upload();
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public void setProtocoleVersion(String protocoleVersion) {
		this.protocoleVersion = protocoleVersion;
	}

	public void setSequnceNum(String sequnceNum) {
		this.sequnceNum = sequnceNum;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
}
