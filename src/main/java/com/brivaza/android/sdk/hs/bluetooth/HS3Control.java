/*
 * Drives a weighing device over a Bluetooth transport: it registers as the transport's listener,
 * so every incoming frame reaches analysis, and it sends commands through an Hs3Protocol built on
 * the same transport. Connecting runs authentication on a background thread. A success code marks
 * the control identified and probes the link. syncTime writes the phone clock to the device and
 * keeps it in currentSyncTime, and getOfflineData then asks for the records stored since the last
 * sync. The device answers with a record count and then one frame per record, and the frames are
 * gathered until the expected byte total arrives. Live and stored readings are turned into JSON
 * and handed to the Subject_HS3 observers.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.common.UserDataSync;
import com.brivaza.android.sdk.hs.data.HsResultDao;
import com.brivaza.android.sdk.hs.data.HsResultRecord;
import com.brivaza.android.sdk.hs.listener.InitiativeListener;
import com.brivaza.android.sdk.hs.observer_hs3.Subject_HS3;
import com.brivaza.android.sdk.hs.data.SyncUploader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HS3Control implements InitiativeListener {
	Context context;
	/**
	 * True while handleAuthentication runs; finishIdentifying clears it as soon as a result other
	 * than 33 comes back.
	 */
	boolean identifying = false;
	/**
	 * Last online reading with one decimal place, set by analysis on each type 40 frame.
	 */
	public float weightResult;
	String logTag = "HS3Control";
	boolean debugEnabled = false;
	private BluetoothTransport btSocketThread;
	String deviceId;
	public Hs3Protocol commBluetoothForHS3;
	/**
	 * Set by authentication codes 1 to 4 or by markIdentified; nothing in this class clears it.
	 */
	boolean identified = false;

	/**
	 * Registering with the dispatcher means frames can reach msgInitiative before connect is ever
	 * called.
	 */
	public HS3Control(Context context, BluetoothTransport blueConn) {
		this.context = context;
		this.btSocketThread = blueConn;
		commBluetoothForHS3 = new Hs3Protocol(this.btSocketThread);
		this.btSocketThread.msgDispatcher.addListener(this);

		hs3Subject = new Subject_HS3();
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text in the default time zone into whole seconds since the
	 * epoch; text that cannot be parsed yields -1 after the stack trace is printed.
	 */
	private static final long parseDateTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long parseTime = -1;
		try {
			Date d = sdf.parse(time);
			parseTime = d.getTime();
			parseTime = parseTime / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return parseTime;

	}

	/**
	 * Inverse of parseDateTime: the seconds go back to milliseconds and are formatted in the
	 * default time zone.
	 */
	private static final String formatDateTime(long time) {
		String formatTime = "";
		Date d = new Date();
		d.setTime(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatTime = sdf.format(d);
		return formatTime;
	}

	/**
	 * Phone time last sent by syncTime; getOfflineData falls back to it and stores it as the next
	 * last-sync time, so syncTime must run first for it to hold a value.
	 */
	String currentSyncTime = "";

	/**
	 * A result of 33 starts a retry thread; any other code ends the identifying. Codes 1 to 4 mark
	 * the control identified and check the link. Codes 5 to 8 only start a failure thread, and any
	 * other code does nothing more.
	 */
	static void handleAuthentication(HS3Control control, String appUserId, String userId) {
		control.identifying = true;
		String[] apis = {"OpenApiWeight"};
		String deviceId = control.deviceId;
		// The int result alone chooses the branch below; the single API name requested also forms
		// the preference key.
		int result = ApiClient.authenticate(control.context, apis, appUserId, userId, deviceId);
		if (result != 33) {
			finishIdentifying(control, false);
			switch (result) {
				case 1: {
					// Codes 1 to 3 persist the identified flag under "IsIdentifed" plus the API
					// name in the "noNetWorkTime" preferences; code 4 skips this.
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + apis[0], true);
					editor.commit();
					control.identified = true;
					new UserStatus1Thread(control).start();
					control.checkConnection();
					return;
				}
				case 2: {
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + apis[0], true);
					editor.commit();
					// Only code 2 also runs a user data sync before its status thread starts.
					new UserDataSync(control.context, control.deviceId).sync();
					control.identified = true;
					new UserStatus2Thread(control).start();
					control.checkConnection();
					return;
				}
				case 3: {
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + apis[0], true);
					editor.commit();
					control.identified = true;
					new UserStatus3Thread(control).start();
					control.checkConnection();
					return;
				}
				case 4: {
					// identified, but the result is not remembered
					control.identified = true;
					new UserStatus4Thread(control).start();
					control.checkConnection();
					return;
				}
				case 5:
					new UserStatus5Thread(control).start();
					return;
				case 6:
					new UserStatus6Thread(control).start();
					return;
				case 7:
					new Hs3Status7Notifier(control).start();
					return;
				case 8:
					new Hs3Status8Notifier(control).start();
					return;
				default:
					break;
			}
		} else {
			// Code 33 leaves identifying set and hands the same user ids to the dialog thread.
			Context context = control.context;
			new AuthorizationDialogThread(control, context, appUserId, userId).start();
		}
	}

	// the flag is always set, whatever value is passed
	static void markIdentified(HS3Control control, boolean value) {
		control.identified = true;
	}

	// the flag is always cleared, whatever value is passed
	static void finishIdentifying(HS3Control control, boolean value) {
		control.identifying = false;
	}

	/**
	 * Calendar.HOUR runs 0 to 11, so the text form rebuilds 24-hour time while the device byte
	 * keeps 12-hour time. At 3:05:09 PM, hour 3 and AM_PM 1 give "15:5:9" in currentSyncTime and
	 * an hour byte of 3 + 32 = 35. Observers hear true only if command 32 gets a reply.
	 */
	static boolean syncTime(HS3Control control) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int year = calendar.get(Calendar.YEAR) - 2000;
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR);
		int amPm = calendar.get(Calendar.AM_PM);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		control.currentSyncTime = "20" + year + "-" + month + "-" + day + " " + (amPm * 12 + hour) + ":" + minute + ":" + second;
		// the device takes the 12-hour value with the PM flag in bit 5
		int hourFlag = hour + amPm * 32;
		byte[] order = {(byte) year, (byte) month, (byte) day, (byte) hourFlag, (byte) minute, (byte) second};
		if (control.commBluetoothForHS3.sendCommandWithRetry((byte) 32, order) != null) {
			control.hs3Subject.notifyObserverConnectResult(true);
			return true;
		}
		control.hs3Subject.notifyObserverConnectResult(false);
		return false;
	}

	public void getOfflineData() {
		SharedPreferences settings = this.context.getSharedPreferences("LastSyncTime", Context.MODE_PRIVATE);
		// The preference key is the device's Bluetooth address with the colons removed, so each
		// device keeps its own last-sync time.
		String key = this.btSocketThread.device.getAddress().replaceAll(":", "");
		String saveTime = settings.getString(key, "");
		if ("".equals(saveTime))
			this.lastSyncTime = currentSyncTime;
		else
			this.lastSyncTime = saveTime;
		// The last sync time is packed the way syncTime packs it, but from 24-hour text:
		// splitDateTime turns 15:00 into hour 3 with flag 1, so the hour byte is 35.
		long ss = parseDateTime(this.lastSyncTime);
		int year = splitDateTime(ss)[0];
		int month = splitDateTime(ss)[1];
		int day = splitDateTime(ss)[2];
		int hour = splitDateTime(ss)[3] + splitDateTime(ss)[4] * 32;

		int minute = splitDateTime(ss)[5];
		int sceond = splitDateTime(ss)[6];
		byte[] order = {(byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) sceond};
		// The reply to command 37 is not checked, and the new sync time is stored either way, so
		// the next request starts from this call.
		this.commBluetoothForHS3.sendCommandWithRetry((byte) 37, order);
		Context context = this.context;
		key = this.btSocketThread.device.getAddress().replaceAll(":", "");
		String value = currentSyncTime;

		SharedPreferences myprefs = context.getSharedPreferences("LastSyncTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myprefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	String lastSyncTime = "";
	/**
	 * Payload of the previous record frame, kept so that a repeat of it is not added twice.
	 */
	private byte[] lastPacket;
	/**
	 * Record payloads in arrival order; each count frame (type 38) creates a new list.
	 */
	private ArrayList pendingPackets;
	/**
	 * Record count from the type 38 frame; the set is complete once seven bytes per record have
	 * been gathered.
	 */
	public int historyDataNumber;
	/**
	 * All pending payloads joined; it is rebuilt after each record frame.
	 */
	byte[] assembledData;

	/**
	 * Returns {year-2000, month, day, hour, pmFlag, minute, second} in the default zone. Only
	 * hours above 12 are shifted: 13:00 gives 1 with flag 1, while 12:00 stays 12 with flag 0 and
	 * 00:00 stays 0.
	 */
	private static final int[] splitDateTime(long time) {
		Date d = new Date();
		d.setTime(time * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = sdf.format(d);
		int year = Integer.parseInt(dateTime.split(" ")[0].split("-")[0]);
		year = year - 2000;
		int month = Integer.parseInt(dateTime.split(" ")[0].split("-")[1]);
		int day = Integer.parseInt(dateTime.split(" ")[0].split("-")[2]);
		int hour = Integer.parseInt(dateTime.split(" ")[1].split(":")[0]);
		int f = 0;
		if (hour > 12) {
			f = 1;
			hour = hour - 12;
		}

		int minute = Integer.parseInt(dateTime.split(" ")[1].split(":")[1]);
		int sceond = Integer.parseInt(dateTime.split(" ")[1].split(":")[2]);

		return new int[]{year, month, day, hour, f, minute, sceond};

	}

	private void handleOfflinePacket(byte[] command) {
		// Keeps the bytes from index 5 up to length-2, dropping the 5-byte header and the final
		// byte.
		byte[] packet = new byte[command.length - 6];
		for (int n = 0; n < packet.length; n++) {
			packet[n] = command[n + 5];
		}
		// A payload equal to the one before it is not added. After a count frame lastPacket is
		// empty, so its hex form is "" and any non-empty first payload is added.
		if ((this.lastPacket != null) &&
				(!Bytes2HexString(this.lastPacket, this.lastPacket.length).equals(
						Bytes2HexString(packet, packet.length)))) {
			this.pendingPackets.add(packet);
			this.lastPacket = new byte[0];
			this.lastPacket = packet;
		} else {
			this.lastPacket = packet;
		}

		assembledData = new byte[0];
		this.assembledData = concatBytes(this.pendingPackets);
		// If 3 records were announced, the notifier thread starts once 21 bytes have been
		// gathered.
		if (this.assembledData.length == this.historyDataNumber * 7) {
			new OfflineDataNotifyThread(this).start();
		}
	}

	/**
	 * Command 35 with no payload probes the link; only a failure is reported to the connect-result
	 * observers.
	 */
	final boolean checkConnection() {
		byte[] result = this.commBluetoothForHS3.sendCommandWithRetry((byte) 35, null);
		if (result != null) {
			return true;
		} else {
			hs3Subject.notifyObserverConnectResult(false);
		}
		return false;
	}

	/**
	 * Stores the context and device id used later by authentication and the database row, then
	 * starts authentication with userId as the app user id and even as the user id.
	 */
	public void connect(Context context, String deviceId, String userId,
						String even) {
		this.context = context;
		this.deviceId = deviceId;
		verify(userId, even);
	}

	/**
	 * Sends command 39 and returns true whatever the reply.
	 */
	public boolean uploadHistoryData() {
		this.commBluetoothForHS3.sendCommandWithRetry((byte) 39, null);
		return true;
	}

	/**
	 * The first pass sizes the result and the second copies each payload in list order; an empty
	 * list gives an empty array.
	 */
	private static final byte[] concatBytes(List packets) {
		int i = 0;
		byte[] joined = null;
		for (byte[] packet : (List<byte[]>) packets) {
			i += packet.length;
		}
		joined = new byte[i];
		int offset = 0;
		for (byte[] packet : (List<byte[]>) packets) {
			System.arraycopy(packet, 0, joined, offset, packet.length);
			offset += packet.length;
		}
		return joined;
	}

	/**
	 * Current UTC offset in hours: the raw offset, plus the DST saving only while DST is in
	 * effect. A raw +5.5 h offset with no DST gives 5.5.
	 */
	public static float getTimeZone() {
		float hours = 0;
		hours = TimeZone.getDefault().getDSTSavings() / (60 * 60 * 1000f);
		Date date = new Date();
		if (!TimeZone.getDefault().inDaylightTime(date))
			hours = 0.0f;
		hours += TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000f);

		return hours;
	}

	/**
	 * Two uppercase hex digits per byte for the first length bytes, so {0x0A, 0xFF} gives "0AFF".
	 */
	public String Bytes2HexString(byte[] bytes, int length) {
		String result = "";
		for (int i = 0; i < length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1)
				hex = '0' + hex;
			String appended = result + hex.toUpperCase();
			result = appended;
		}
		return result;
	}

	/**
	 * Returns {key: [{offlineDate, weightResult}, ...]} as text, or null if building it throws.
	 */
	public String changeHS3ByteArray2Json(String key, byte[] data, boolean online) {
		long currentTimestamp = System.currentTimeMillis() / 1000;
		try {
			JSONArray array = new JSONArray();
			JSONObject json = new JSONObject();
			// every record takes 7 bytes: packed date and time, then the BCD weight
			for (int i = 0; i < data.length; i += 7) {
				// Byte 0 holds the year offset in its top 6 bits. Month spans the low 2 bits of
				// byte 0 and the top 2 of byte 1. Byte 1 also holds the day in bits 1-5 and the PM
				// flag in bit 0. The high nibble of byte 2 is the hour. Minute spans the low
				// nibble of byte 2 and the top 2 bits of byte 3, and second is the low 6 bits of
				// byte 3.
				int year = 2000 + ((0xFC & data[i]) >>> 2);
				int month = ((0x3 & data[i]) << 2) | ((0xC0 & data[(i + 1)]) >>> 6);
				int day = (0x3E & data[(i + 1)]) >>> 1;
				int pm = 0x1 & data[(i + 1)];
				int hour = (0xF0 & data[(i + 2)]) >>> 4;
				// Converts 12-hour time to 24-hour time: 3 PM becomes 15, and 12 PM stays 12.
				if ((pm == 1) && (hour != 12))
					hour += 12;
				int minute = ((0xF & data[(i + 2)]) << 2) | ((0xC0 & data[(i + 3)]) >>> 6);
				int second = 0x3F & data[(i + 3)];
				String dateTime = "" + year + "-";
				if (month < 10)
					dateTime = dateTime + "0" + month;
				else
					dateTime = dateTime + month;
				dateTime = dateTime + "-";
				if (day < 10)
					dateTime = dateTime + "0" + day;
				else
					dateTime = dateTime + day;
				dateTime = dateTime + " ";
				if (hour < 10)
					dateTime = dateTime + "0" + hour;
				else
					dateTime = dateTime + hour;
				dateTime = dateTime + ":";
				if (minute < 10)
					dateTime = dateTime + "0" + minute;
				else
					dateTime = dateTime + minute;
				dateTime = dateTime + ":";
				if (second < 10)
					dateTime = dateTime + "0" + second;
				else
					dateTime = dateTime + second;
				// The text is padded to two digits per field so that parseDateTime reads it back
				// into epoch seconds.
				long time = parseDateTime(dateTime) ;
				// The weight is four BCD digits with the last one after the point: 0x06 0x25 gives
				// 0*100 + 6*10 + 2 + 0.5 = 62.5.
				float f = (((0xF0 & data[(i + 4)]) >>> 4) * 100+ (0xF & data[(i + 4)]) * 10+ ((0xF0 & data[(i + 5)]) >>> 4)+ (0xF & data[(i + 5)]) / 10.0F);
				if (online) {
					JSONObject item = new JSONObject();
					item.put("offlineDate", formatDateTime(time));
					item.put("weightResult", f + "");
					array.put(item);
				} else {
					// offline records count only between the last sync and now
					if (time < currentTimestamp && time > parseDateTime(this.lastSyncTime)) {
						JSONObject item = new JSONObject();
						item.put("offlineDate", formatDateTime(time));
						item.put("weightResult", f + "");
						array.put(item);
					}
				}
			}


			json.putOpt(key, array);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void disconnect() {
		this.btSocketThread.disconnect();
	}

	/**
	 * Frames shorter than 6 bytes, or without the fixed marker bytes at positions 0 and 2, are
	 * ignored. Byte 3 is the message type and byte 4 the device's sequence. The protocol's shared
	 * sequence is set one past it before any reply, and each handled type calls confirm first.
	 */
	public void analysis(byte[] command) {
		if (command.length < 6)
			return;
		if (command[0] != -96)
			return;
		if (command[2] != -90)
			return;
		Hs3Protocol.sequence = (command[4] & 0xFF) + 1;
		switch (command[3]) {
			case 40:
				// online weight measurement
				confirm();
				// Bytes 5 to 10 form one 6-byte record, so the JSON loop runs once for the live
				// reading.
				byte[] result = new byte[6];
				for (int i = 0; i < result.length; i++) {
					result[i] = command[i + 5];
				}
				String strxx = changeHS3ByteArray2Json("onLineData", result, true);
				// The BCD weight is in bytes 9 and 10, as the JSON reads it.
				int x1 = command[9] & 0xFF;
				int x2 = (x1 >>> 4) & 0xF;
				int x3 = x1 & 0xF;
				int x4 = command[10] & 0xFF;
				int x5 = (x4 >>> 4) & 0xF;
				int x6 = x4 & 0xF;
				// Same digits the JSON weight uses, so 0x06 0x25 gives 62.5 here as well.
				weightResult = (x2 * 100 + x3 * 10 + x5) + (float) (x6 / 10.0);
				// The reading is stored with the phone's current time, then the uploader runs, and
				// then the observers get the JSON.
				insertToDb(this.deviceId, weightResult);
				new SyncUploader(this.context, this.deviceId).upload();
				hs3Subject.notifyObserverResult(strxx);
				break;

			case 34:
				// error code reported by the scale
				confirm();
				int errorMsg = command[5] & 0xFF;
				hs3Subject.notifyObserverErrorMsg(errorMsg);
				break;
			case 33:
				// one offline record
				confirm();
				handleOfflinePacket(command);
				break;
			case 38:
				// number of offline records
				confirm();
				this.historyDataNumber = (command[5] & 0xFF);
				// Resets the gathering state; record frames are collected only after this, because
				// pendingPackets is created here.
				this.pendingPackets = new ArrayList();
				this.lastPacket = new byte[0];
				this.assembledData = new byte[0];
				if (this.historyDataNumber > 0) {
					new HistoryUploadThread(this).start();
				} else {
					// With no records, observers still receive an empty offline list.
					String json = changeHS3ByteArray2Json("offlineData", new byte[0], false);
					this.hs3Subject.notifyObserveroffLineData(json);
				}
				break;
			case 50:
				confirm();
				new CoreTaskThread(this).start();
				break;
			case 51:
				confirm();
				break;
			default:
				break;
		}
	}

	/**
	 * Only weight, device and time fields carry real values. dataId joins the epoch seconds and
	 * the weight, so a time of 100 and a weight of 62.5 give "10062.5".
	 */
	private void insertToDb(String deviceId, float weight) {
		long now = System.currentTimeMillis() / 1000;
		HsResultRecord record = new HsResultRecord();
		record.setChangeType(1);
		record.setLastChangeTime(now);
		record.setDataId(String.valueOf(now) + String.valueOf(weight));
		record.setMeasureTime(now);
		record.setLatitude(0.0d);
		record.setLongitude(0.0d);
		record.setTimeZone(TimeUtil.getTimeZone());
		record.setFatValue(0.0f);
		record.setWaterValue(0.0f);
		record.setMuscleValue(0.0f);
		record.setBoneValue(0.0f);
		record.setVisceraFatLevel(0.0f);
		record.setDci(0.0f);
		record.setResultSource(1);
		record.setWeight(weight);
		record.setCreateTime(now);
		record.setNote("");
		record.setMeasureType(1);
		record.setNoteTag("");
		record.setVersionCode("123");
		record.setDeviceId(deviceId);
		record.setValidFlag(1);
		record.setUploadTime(now);
		record.setUploadState(1);
		record.setSyncState(1);
		record.setUserName("");
		// The uploader finds the records of an account by this column.
		record.setUserId(deviceId);
		record.setClientId("");
		record.setDeviceModel("");
		record.setDeviceType(7);
		new HsResultDao(this.context).insert("TB_HSResult", record);
	}

	/**
	 * Sends the acknowledgment that analysis issues for every message type it handles.
	 */
	public void confirm() {
		this.commBluetoothForHS3.sendQuery((byte) -1);
	}

	public Subject_HS3 hs3Subject;

	/**
	 * Runs authentication on a new thread, so callers such as connect return at once.
	 */
	public void verify(String appUserId, String userId) {
		new Thread(new AuthTask(this, appUserId, userId)).start();
	}

	/**
	 * Entry point from the transport's dispatcher for every incoming frame.
	 */
	@Override
	public void msgInitiative(byte[] command) {
		analysis(command);
	}


}
