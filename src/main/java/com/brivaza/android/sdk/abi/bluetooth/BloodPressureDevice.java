/*
 * Drives a Bluetooth blood-pressure cuff by sending command frames through CommBluetoothForBP over
 * a BluetoothSocketThread and turning the frames that arrive in onData into observer
 * notifications, measurement state and stored results. onData picks one of two parsers by
 * powerFlag, which only parseStatusBits sets, from a requestData(3) reply; until then the
 * fixed-offset parser feeding BluetoothNotifier observers is used. The framed, checksummed parser
 * notifies measureObserver, which only the four-argument constructor sets. Many incoming messages
 * start a helper thread carrying the frame's sequence byte, and final results are inserted into a
 * local table and uploaded. authenticate and authenticateWithKey2 run a three-block challenge
 * handshake before use.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.abi.data.MeasureRecord;
import com.brivaza.android.sdk.abi.observer.bluetooth.AbiNotifier;
import com.brivaza.android.sdk.abi.observer.bluetooth.BluetoothNotifier;
import com.brivaza.android.sdk.abi.observer.bluetooth.ByteDataObserver;
import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.bp.data.BpResultDao;
import com.brivaza.android.sdk.bp.data.BpResultUploader;
import com.brivaza.android.sdk.bp.observer_bp.Interface_Observer_BP;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.TimeZone;

/**
 * Each constructor registers the instance on the connection's listener list, so socket data
 * reaches onData and the end of the stream reaches onComplete.
 */
public final class BloodPressureDevice implements ByteDataObserver {
	String deviceId;
	Context context;
	private BluetoothSocketThread connection;
	public CommBluetoothForBP protocolHelper;
	
	public BluetoothNotifier dataObserver;
	public AbiNotifier measureObserver;
	
	/**
	 * Up to eight samples from the latest 0x3c or 0x3d frame, rebuilt for each such frame and
	 * cleared by queryResult and sendMeasureParameters.
	 */
	int[] measureBuffer;
	/**
	 * Four result bytes masked to 0..255; the stored record takes [0]+[1] as systolic, [1] as
	 * diastolic and [2] as pulse.
	 */
	int[] resultData;
	/**
	 * Cuff pressure after scaling the raw two-byte reading to 0..299.
	 */
	private int cuffPressure;
	/**
	 * -1 when readBattery gets no reply, 0 when the reply is rejected, otherwise the reported
	 * 0..100 value.
	 */
	private int batteryLevel = 0;
	/**
	 * False for 0x3c sample frames and true for 0x3d frames; it is passed along with each sample
	 * notification.
	 */
	private boolean pulseFlag = false;
	
	/**
	 * Two payload bytes of the latest 0x32 message, stored before the helper thread for that
	 * message is started.
	 */
	private byte[] pendingData = new byte[2];

	/**
	 * Sample bytes collected once dataStarted is set, capped at 2048 bytes by the bufferLength
	 * checks; only the framed parser's finish bit resets bufferLength.
	 */
	private byte[] dataBuffer = new byte[1024*2];
	private int bufferLength = 0;
	/**
	 * Becomes true at the first sample above 20 and stays true until a query or
	 * sendMeasureParameters clears it.
	 */
	boolean dataStarted = false;
	
	/**
	 * These four flags come from bit 3 down to bit 0 of status byte 6 in a requestData(1) reply.
	 */
	public boolean warningFlag = false;
	public boolean leadOffFlag = false;
	public boolean irregularFlag = false;
	public boolean moveFlag = false;
	/**
	 * Bit 0 of status byte 7 in a requestData(3) reply; it chooses the parser in onData and the
	 * observer in onComplete.
	 */
	public boolean powerFlag = false;
	/**
	 * Bit 1 of that same status byte 7, as 0 or 1; it is passed to every measureObserver
	 * notification.
	 */
	public int deviceMode = 0;
	
	public boolean connectedFlag = false;
	public boolean pairedFlag = false;
	
	/**
	 * Raised while requestOpenApiAuth runs and left raised only when the authentication code is
	 * 33.
	 */
	boolean busy = false;
	
	/**
	 * Receives the authentication result message that requestOpenApiAuth posts.
	 */
	Handler handler = new MessageHandler(this);

	/**
	 * The start and stop frames differ only in the third byte.
	 */
	public static byte[] startCommand= new byte[]{(byte)0xa1, (byte)0x3a, (byte)0x55, 0, 0};
	public static byte[] stopCommand= new byte[]{(byte)0xa1, (byte)0x3a, 0, 0, 0};
	/**
	 * Static, so the angle state is shared by all instances and kept from the last 0x3a message
	 * that was below or above 90.
	 */
	public static boolean angleDetected = false;
	public static int angleValue = 0;

	/**
	 * Leaves measureObserver null, so only the unframed parser's notifications have a receiver.
	 */
	public BloodPressureDevice(String serialNumber,Context context,BluetoothSocketThread connection) {
		this.deviceId = serialNumber;
		this.context = context;
		this.connection = connection;
		// The helper must wrap the same connection that this instance listens on, so that replies
		// reach both.
		this.protocolHelper = new CommBluetoothForBP(this.connection);
		this.connection.listeners.addListener(this);
		dataObserver = new BluetoothNotifier();
	}
	
	public BloodPressureDevice(String serialNumber,Context context,BluetoothSocketThread connection,AbiNotifier measureObserver) {
		this.deviceId = serialNumber;
		this.context = context;
		this.connection = connection;
		this.protocolHelper = new CommBluetoothForBP(this.connection);
		this.connection.listeners.addListener(this);
		dataObserver = new BluetoothNotifier();
		this.measureObserver = measureObserver;
	}
	
	/**
	 * Builds a record stamped with the current epoch seconds, so its creation, change, measure and
	 * note times match. dataId joins the colon-free remote address, the pulse and the seconds with
	 * no separator: pulse 72 at second 1000 gives the address followed by "721000".
	 */
	private MeasureRecord buildMeasureRecord(String deviceId,int systolicPressure, int diastolicPressure, int pulseRate) {
		long epochSeconds = System.currentTimeMillis() / 1000L;
		// The remote device is read from the connection's socket, so the socket must still be
		// present when a result arrives.
		String deviceAddress = connection.socket.getRemoteDevice().getAddress().replace(":", "");
		String deviceName = connection.socket.getRemoteDevice().getName();
		
		MeasureRecord record = new MeasureRecord();
		record.setChangeType(1);
		record.setLastChangeTime(epochSeconds);
		record.setPhoneCreateTime(epochSeconds);
		record.setDataId(new StringBuilder(String.valueOf(deviceAddress)).append(
				pulseRate).append(epochSeconds).toString());
		record.setLatitude(0.0);
		record.setLongitude(0.0);
		int dstSavings = TimeZone.getDefault()
				.getDSTSavings();
		// milliseconds to hours
		float dstHours = (float) dstSavings / 3.6E06F;
		// The daylight-saving share is added only while the default zone is in daylight time at
		// this moment.
		float timeZoneOffset = 0.0f;
		boolean inDaylightTime = TimeZone.getDefault().inDaylightTime(
				new Date());
		if (inDaylightTime) {
			timeZoneOffset = dstHours;
		}
		// Example: a raw offset of 3600000 ms gives 1.0, and while daylight time is in force a
		// 3600000 ms saving adds 1.0, so 2.0 is stored.
		float zoneHours = (float) TimeZone.getDefault().getRawOffset()
				/ 3.6E06F;
		record.setTimeZone(zoneHours + timeZoneOffset);
		record.setMeasureType(1);
		record.setSystolic(systolicPressure);
		record.setPulse(pulseRate);
		record.setDiastolic(diastolicPressure);
		record.setIrregularHeartbeat(0);
		record.setBodyMovement(0);
		record.setMeasureTime(epochSeconds);
		record.setNote("");
		record.setNoteTime(epochSeconds);
		record.setDeviceName(deviceName);
		record.setDeviceAddress(deviceAddress);
		record.setRemark("");
		record.setDeviceId(deviceId);
		record.setMeasureMode(1);
		record.setDataSource(1);
		record.setMood("");
		record.setActivity("");
		record.setWeather("");
		record.setLocationName("");
		record.setUploadState(0);
		return record;
	}
	
	// bits of the byte, most significant first, separated by ';'
	private static String to8bitString(byte value){
		return (toBit(isBitSet(value, 7)) +";"+ toBit(isBitSet(value, 6)) +";"+ toBit(isBitSet(value, 5)) +";"+ toBit(isBitSet(value, 4)) +";"+ toBit(isBitSet(value, 3)) +";"+ toBit(isBitSet(value, 2)) +";"+ toBit(isBitSet(value, 1)) +";"+ toBit(isBitSet(value, 0)));
	}
	/**
	 * Gives 1 or 0, so each field of to8bitString is the text "1" or "0".
	 */
	private static byte toBit(boolean set) {
		return (byte) (set ? 1 : 0);
	}

	/**
	 * The byte is widened to a signed int, so bit 7 of a negative byte such as 0x80 still reads as
	 * set.
	 */
	private static boolean isBitSet(byte value, int index) {
		return ((1 << index) & value) != 0;
	}

	void startCredentialThread(Context con, String clientId, String clientSecret) {
		new AuthInfoDialogThread(this, clientId, clientSecret, con).start();
	}

	void startResultThread(String message) {
		new UserInfoSyncThread(this, message).start();
	}
	
	/**
	 * Clears the four warning flags first, so types 2 and 3 also reset them. The split array runs
	 * from bit 7 at index 0 to bit 0 at index 7. For type 1, status byte 6 = 0x05 sets warningFlag
	 * and irregularFlag. For type 3, byte 7 = 0x03 gives powerFlag true and deviceMode 1. The
	 * reply must hold byte 6 or byte 7 for those types.
	 */
	private void parseStatusBits(byte[] statusData, int type){
		warningFlag = false;
		leadOffFlag = false;
		irregularFlag = false;
		moveFlag = false;
		switch (type) {
		case 1:
			String errorCode = to8bitString(statusData[6]);
			String[] bits = errorCode.split(";");
			if (bits[4].equals("0")) {
				leadOffFlag = false;
			} else {
				leadOffFlag = true;
			}
			if (bits[5].equals("0")) {
				warningFlag = false;
			} else {
				warningFlag = true;
			}
			if (bits[6].equals("0")) {
				moveFlag = false;
			} else {
				moveFlag = true;
			}
			if (bits[7].equals("0")) {
				irregularFlag = false;
			} else {
				irregularFlag = true;
			}
			
			break;
		case 2:	
			break;
		case 3:
			String param = to8bitString(statusData[7]);
			String[] params = param.split(";");
			if (params[7].equals("0")) {
				powerFlag = false;
			} else {
				powerFlag = true;
			}
			if (params[6].equals("0")) {
				deviceMode = 0;
			} else {
				deviceMode = 1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends a ten-byte 0xA1 0x31 frame, with the flag packed as one byte. ready is cleared before
	 * sending, so true is returned only if the exchange set it again. The result and sample state
	 * is cleared so a new measurement starts empty.
	 */
	boolean sendMeasureParameters(byte first, boolean flag, byte second, byte third, byte fourth, byte fifth, byte sixth, byte seventh) {
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x31, first, (byte) (flag ? 1 : 0), second, third, fourth, fifth, sixth, seventh };
		protocolHelper.ready = false;
		resultData = null;
		measureBuffer = null;
		dataStarted = false;
		protocolHelper.sendAndReceive(dataBuffer);
		return protocolHelper.ready;
	}

	/**
	 * ApiClient.authenticate runs on the calling thread. Its code becomes message.what, the
	 * caller's context becomes message.obj, and the credentials and API name go in the bundle, so
	 * the handler gets everything needed to react.
	 */
	void requestOpenApiAuth(Context con, String clientId, String clientSecret) {
		busy = true;
		String serialNumber = deviceId;
		int resultCode = ApiClient.authenticate(context, new String[] { "OpenApiBP" }, clientId, clientSecret, serialNumber);
		Message message = new Message();
		message.what = resultCode;
		message.obj = con;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", "OpenApiBP");
		message.setData(bundle);
		handler.sendMessage(message);
		if (resultCode != 33) {
			busy = false;
		}
	}
	
	@Override
	public final void onData(byte[] data) {
		if(data == null)
			return;
		
		if(powerFlag){
			if(data.length >= 5){
				byte cmd = data[2];
				byte seq = data[3];
				int len = data.length;
				byte[] buff = null;
				// frame: 0xA0, length, cmd, seq, payload..., checksum
				if (data[0] == (byte) 0xA0 && (data[1] + 3) == len) {
					// The length byte counts cmd, seq and payload, so a two-byte payload gives
					// data[1] = 4, a seven-byte frame and a two-byte buff.
					buff = new byte[len - 5];
					byte checkSum = 0x00;
					// Summing into a byte keeps only the low eight bits, so sign extension of cmd
					// and seq does not change the result compared with the last byte.
					checkSum += data[2] + data[3];
					for (int i = 0; i < buff.length; i++) {
						buff[i] = data[i + 4];
						checkSum += (((int) buff[i]) & 0x000000FF);
					}
					if (checkSum != data[len - 1]) {
						buff = null;
					}
				} else {
					buff = null;
				}
				// A failed header or checksum check drops the frame silently; buff[1] is the
				// message code and needs at least two payload bytes.
				if (buff == null || buff.length < 2) {
					return;
				}
				byte order = buff[1];
				
				switch (order) {
				// The helper thread is started before the length check, and bit 0 of buff[2]
				// chooses between the two zeroing notifications.
				case 0x30:
					if (cmd == 0x00){
						Thread thread = new ByteDispatchThread(this,seq);
						thread.start();
					}
					if (buff.length < 3) {
						break;
					}
					byte code0x30 = buff[2];	
					byte b1 = toBit(isBitSet(code0x30, 0));
					if(b1 != 1){
						measureObserver.notifyObserverZoreIng(deviceMode);
					}else{
						measureObserver.notifyObserverZoreOver(deviceMode);
					}
					break;
				case 0x32:
					if (buff.length < 4) {
						break;
					}
					pendingData[0]=buff[2];
					pendingData[1]=buff[3];
					new ByteInvokeThread(this,seq).start();
					measureObserver.notifyObserverZoreOver(deviceMode);
					break;
				// The helper thread starts even when the payload is too short for a result.
				// Example: 40, 80 and 72 are stored as systolic 120, diastolic 80 and pulse 72,
				// then an upload for deviceId follows.
				case 0x36:
					new ByteExecuteThread(this, seq).start();
					if (buff.length < 6) {
						break;
					}
					int upBoundL0x3c = buff[2] & 0x000000FF;
					int lowBoundH0x3c = buff[3] & 0x000000FF;
					int pulseRate0x3c = buff[4] & 0x000000FF;
					int ele_zero0x3c = buff[5] & 0x000000FF;
					resultData = new int[4];
					resultData[0] = upBoundL0x3c;
					resultData[1] = lowBoundH0x3c;
					resultData[2] = pulseRate0x3c;
					resultData[3] = ele_zero0x3c;
					measureObserver.notifyObserverResult(deviceMode, resultData);
					boolean b = new BpResultDao(context).insert("TB_BPMeasureResult",this.buildMeasureRecord(deviceId,resultData[0]+resultData[1],resultData[1],resultData[2])).booleanValue();
					BpResultUploader recordSync  = new BpResultUploader(context, deviceId);
					recordSync.upload(deviceId);
					break;
				// buff[2] is passed on unsigned, as 0..255.
				case 0x38:
					new ByteRequestThread(this, seq).start();
					if (buff.length < 3) {
						break;
					}
					int coefficient0x3e = buff[2] & 0x000000FF;
					measureObserver.notifyObserverErrorMsg(deviceMode, coefficient0x3e);
					break;
				// buff[3] below 90 reports buff[2] as the angle, above 90 reports 0, and exactly
				// 90 changes nothing and sends no notification.
				case 0x3a:	
					if (cmd == 0x00) {
						Thread thread1 = new ByteSignalThread(this, seq);
						thread1.start();
					}
					if (buff.length < 4) {
						break;
					}
					if((buff[3] & 0x000000FF) < 90){
						angleDetected = true;
						angleValue =  buff[2] & 0x000000FF ;
						measureObserver.notifyObserverAngle(deviceMode, angleValue);
					}else if((buff[3] & 0x000000FF) > 90){
						angleDetected = false;
						measureObserver.notifyObserverAngle(deviceMode, 0);
					}
					break;
				// buff[2] is the high byte and buff[3] the low byte of the reading.
				case 0x3c:
					if (cmd == 0x00) {
						Thread thread1 = new ByteSubmitThread(this, seq);
						thread1.start();
					}
					if (buff.length < 4) {
						break;
					}
					pulseFlag = false;
					measureBuffer = new int[8];
					cuffPressure = ((int) buff[2] & 0x000000FF) * 256
							+ ((int) buff[3] & 0x000000FF);
					// raw 12-bit reading scaled to 0..300 mmHg
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					// Samples run from buff[4] up to but not including the last byte, which holds
					// the finish bit, and at most eight are taken; unused slots stay 0.
					for (int i = 4; i < buff.length - 1 && i - 4 < measureBuffer.length; i++) {
						measureBuffer[i - 4] = (int) buff[i]  & 0x000000FF;
						if (measureBuffer[i - 4] > 20 && dataStarted != true) {
							dataStarted = true;
						}
						if (dataStarted == true && bufferLength < dataBuffer.length) {
							dataBuffer[bufferLength++] = buff[i];
						}
					}
					measureObserver.notifyObserverMeasure(deviceMode,
							cuffPressure, measureBuffer, pulseFlag);
					// Bit 0 of the last payload byte ends the measurement, and bufferLength is
					// reset so the next one fills dataBuffer from the start.
					if ((buff[buff.length - 1] & 0x00000001) == 1) {
						bufferLength = 0;
						measureObserver.notifyObserverMeasureFinish(deviceMode);
					}
					break;
				// The same as 0x3c except that pulseFlag is set, marking these samples for the
				// observer.
				case 0x3d:
					if (cmd == 0x00) {
						Thread thread1 = new ByteCommandThread(this, seq);
						thread1.start();
					}
					if (buff.length < 4) {
						break;
					}
					pulseFlag = true;
					measureBuffer = new int[8];
					cuffPressure = ((int) buff[2] & 0x000000FF) * 256
							+ ((int) buff[3] & 0x000000FF);
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					for (int i = 4; i < buff.length - 1 && i - 4 < measureBuffer.length; i++) {
						measureBuffer[i - 4] = (int) buff[i]  & 0x000000FF;
						if (measureBuffer[i - 4] > 20 && dataStarted != true) {
							dataStarted = true;
						}
						if (dataStarted == true && bufferLength < dataBuffer.length) {
							dataBuffer[bufferLength++] = buff[i];
						}
					}
					measureObserver.notifyObserverMeasure(deviceMode,
							cuffPressure, measureBuffer, pulseFlag);
					if ((buff[buff.length - 1] & 0x00000001) == 1) {
						bufferLength = 0;
						measureObserver.notifyObserverMeasureFinish(deviceMode);
					}
					break;
				// Only the pressure is reported; the helper thread starts after the reading is
				// scaled.
				case 0x3e:
					if (buff.length < 4) {
						break;
					}
					cuffPressure = ((int) buff[2] & 0x000000FF) * 256
							+ ((int) buff[3] & 0x000000FF);
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					if (cmd == 0x00) {
						Thread thread1 = new ByteNotifyThread(this, seq);
						thread1.start();
					}
					measureObserver.notifyObserverPressure(deviceMode, cuffPressure);
					break;
				default:
					break;
				}
			}
		}else{
			// Each branch checks the length it needs for its fixed offsets, with the payload
			// starting at data[6]; a shorter frame is ignored.
			if(data.length > 5){
				byte startCode1 = data[5];
				byte cmd = data[2];
				byte seq = data[3];
				if (startCode1 == 0x30) {
					if (cmd == 0x00) {
						Thread thread = new CommandSendThreadB(this, seq);
						thread.start();
					}
					
					// Each Interface_Observer_BP from the notifier's snapshot is told directly, in
					// enumeration order.
					Enumeration observerArray = dataObserver.snapshot();
					while(observerArray.hasMoreElements()){
						((Interface_Observer_BP) observerArray.nextElement()).msgZeroIng();
					}
				} else if (startCode1 == 0x32 && data.length > 7) {
					pendingData[0]=data[6];
					pendingData[1]=data[7];
					Thread thread = new CommandSendThreadC(this, seq);
					thread.start();
					Enumeration observerArray1 = dataObserver.snapshot();
					while(observerArray1.hasMoreElements()){
						((Interface_Observer_BP) observerArray1.nextElement()).msgZeroOver();
					}	
				}else if (startCode1 == 0x36 && data.length > 9) {
					// The helper thread is started whatever cmd holds, then the result is stored
					// and uploaded as in the framed parser.
					Thread thread1 = new CommandSendThreadD(this, seq);
					thread1.start();
					resultData = new int[4];
					resultData[0] = data[6] & 0x000000FF;
					resultData[1] = data[7] & 0x000000FF;
					resultData[2] = data[8] & 0x000000FF;
					resultData[3] = data[9] & 0x000000FF;
					Enumeration observerArray2 = dataObserver.snapshot();
					while (observerArray2.hasMoreElements()) {
						((Interface_Observer_BP) observerArray2.nextElement()).msgResult(resultData);
					}
					boolean b = new BpResultDao(context).insert("TB_BPMeasureResult",this.buildMeasureRecord(deviceId,resultData[0]+resultData[1],resultData[1],resultData[2])).booleanValue();
					BpResultUploader recordSync  = new BpResultUploader(context, deviceId);
					recordSync.upload(deviceId);			
				} else if (startCode1 == 0x38 && data.length > 6) {
					Thread thread = new CommandSendThreadE(this, seq);
					thread.start();
					byte errorcode = data[6];
					Enumeration observerArray3 = dataObserver.snapshot();
					while (observerArray3.hasMoreElements()) {
						((Interface_Observer_BP) observerArray3.nextElement()).msgError(errorcode);
					}
				}else if (startCode1 == 0x3a && data.length > 7) {
					if (cmd == 0x00) {
						Thread thread1 = new CommandSendThreadF(this,seq);
						thread1.start();
					}
					// The rule is the same as in the framed parser: below 90 reports data[6],
					// above 90 reports 0, and exactly 90 does nothing.
					if((data[7] & 0x000000FF) < 90){
						angleDetected = true;
						angleValue =  data[6] & 0x000000FF ;
						dataObserver.notifyAngle(angleValue);
					}else if((data[7] & 0x000000FF) > 90){
						angleDetected = false;
						dataObserver.notifyAngle(0);
					}
				}else if (startCode1 == 0x3c && data.length > 7) {
					if (cmd == 0x00) {
						Thread thread1 = new ByteProcessThread(this,
								seq);
						thread1.start();
					}
					pulseFlag = false;
					measureBuffer = new int[8];
					cuffPressure = ((int) data[6] & 0x000000FF) * 256
							+ ((int) data[7] & 0x000000FF);
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					// Samples come from data[8] up to data.length - 3, so the last two bytes are
					// left out, with at most eight taken.
					for (int i = 8; i < data.length - 2 && i - 8 < measureBuffer.length; i++) {
						measureBuffer[i - 8] = (int) data[i]  & 0x000000FF;
						if (measureBuffer[i - 8] > 20 && dataStarted != true)
							dataStarted = true;
						if (dataStarted == true && bufferLength < dataBuffer.length) {
							dataBuffer[bufferLength++] = data[i];
						}
					}
					dataObserver.notifyMeasure(cuffPressure, measureBuffer, pulseFlag);
				}else if (startCode1 == 0x3e && data.length > 7) {
					// The pressure notification goes to each observer's msgPressure, not through a
					// notifier helper method.
					cuffPressure = ((int) data[6] & 0x000000FF) * 256
							+ ((int) data[7] & 0x000000FF);
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					if (cmd == 0x00) {
						Thread thread1 = new ByteTriggerThread(this, seq);
						thread1.start();
					}
					Enumeration observerArray4 = dataObserver
							.snapshot();
					while (observerArray4.hasMoreElements()) {
						((Interface_Observer_BP) observerArray4.nextElement()).msgPressure(cuffPressure);
					}
				}else if (startCode1 == 0x3d && data.length > 7) {
					if (cmd == 0x00) {
						Thread thread1 = new ByteOperationThread(this, seq);
						thread1.start();
					}
					pulseFlag = true;
					measureBuffer = new int[8];
					cuffPressure = ((int) data[6] & 0x000000FF) * 256
							+ ((int) data[7] & 0x000000FF);
					cuffPressure = (cuffPressure * 300 + 150) / 4096;
					for (int i = 8; i < data.length - 2 && i - 8 < measureBuffer.length; i++) {
						measureBuffer[i - 8] = (int) data[i]  & 0x000000FF;
						if (measureBuffer[i - 8] > 20 && dataStarted != true)
							dataStarted = true;
						if (dataStarted == true && bufferLength < dataBuffer.length) {
							dataBuffer[bufferLength++] = data[i];
						}
					}
					dataObserver.notifyMeasure(cuffPressure, measureBuffer, pulseFlag);
				}
			}
		}
	}

	/**
	 * Sends 16 random bytes, with negative ones negated, as an 0xA1 0xFA frame. The reply must
	 * hold at least 50 bytes, with 16-byte blocks A, B and C at offsets 2, 18 and 34. A, encrypted
	 * with the fixed key, becomes the session key. B, encrypted with it, must equal the challenge.
	 * C, encrypted and reordered, goes back as an 0xA1 0xFC frame. Only 0xFD in reply byte 1
	 * returns true.
	 */
	public final boolean authenticate() {
		byte[] sendData = new byte[16];
		byte[] randomBufferA = new byte[16];
		byte[] randomBufferB = new byte[16];
		byte[] randomBufferC = new byte[16];
		byte[] keyBuffer;
		// XXTEA key for the device handshake
		byte[] keyBuffer2 = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00 };

		byte[] result;
		Random rand = new SecureRandom();
		rand.nextBytes(sendData);
		for (int i = 0; i < 16; i++) {
			if (sendData[i] < 0) {
				sendData[i] = (byte) (0 - sendData[i]);
			}
		}
		// The challenge is kept unreordered in sendData, because B is compared with it after the
		// decoding.
		byte[] reversedData = protocolHelper.reverseBlocks(sendData);
		byte[] dataBuffer1 = new byte[2 + 16];
		dataBuffer1[0] = (byte) 0xA1;
		dataBuffer1[1] = (byte) 0xFA;
		for (int i = 0; i < 16; i++) {
			dataBuffer1[2 + i] = reversedData[i];
		}
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer1);

		if (reponseData == null || reponseData.length < 50) {
			return false;
		}
		
		if (!reponseData.equals("")) {
			for (int i = 0; i < 16; i++) {
				randomBufferA[i] = reponseData[i + 2];
				randomBufferB[i] = reponseData[i + 18];
				randomBufferC[i] = reponseData[i + 34];
			}

		}
		// Each block goes through reverseBlocks before it is encrypted, so the handshake relies on
		// that ordering on both sides.
		randomBufferA = protocolHelper.reverseBlocks(randomBufferA);
		result = XxteaCipher.xxteaEncrypt(randomBufferA, keyBuffer2);
		keyBuffer = result;

		result = protocolHelper.reverseBlocks(randomBufferB);
		result = XxteaCipher.xxteaEncrypt(result, keyBuffer);
		randomBufferB = result;

		// the device must echo our challenge
		if (!protocolHelper.sameBlock(sendData, randomBufferB, 16)) {
			return false;
		}

		result = protocolHelper.reverseBlocks(randomBufferC);
		result = XxteaCipher.xxteaEncrypt(result, keyBuffer);
		randomBufferC = result;
		
		randomBufferC = protocolHelper.reverseBlocks(randomBufferC);
		byte[] dataBuffer3 = new byte[2 + 16];
		dataBuffer3[0] = (byte) 0xA1;
		dataBuffer3[1] = (byte) 0xFC;
		for (int i = 0; i < 16; i++) {
			dataBuffer3[2 + i] = randomBufferC[i];
		}
		
		byte[] reponseData2 = protocolHelper.sendAndReceive(dataBuffer3);
		if (reponseData2 == null || reponseData2.length < 2) {
			return false;
		} else {
			// 0xFE and any other byte both give false; only 0xFD counts as success.
			if (reponseData2[1] == (byte) 0xFD) {
				return true;
			} else if (reponseData2[1] == (byte) 0xFE) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Runs the same exchange as authenticate, with frames 0xA1 0xFA and 0xA1 0xFC and the same
	 * 0xFD success test, using the key array declared here.
	 */
	public final boolean authenticateWithKey2() {
		byte[] sendData = new byte[16];
		byte[] randomBufferA = new byte[16];
		byte[] randomBufferB = new byte[16];
		byte[] randomBufferC = new byte[16];
		byte[] keyBuffer;
		// XXTEA key for the device handshake
		byte[] keyBuffer2 = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

		byte[] result;
		Random rand = new SecureRandom();
		rand.nextBytes(sendData);
		for (int i = 0; i < 16; i++) {
			if (sendData[i] < 0) {
				sendData[i] = (byte) (0 - sendData[i]);
			}
		}
		byte[] reversedData = protocolHelper.reverseBlocks(sendData);
		byte[] dataBuffer1 = new byte[2 + 16];
		dataBuffer1[0] = (byte) 0xA1;
		dataBuffer1[1] = (byte) 0xFA;
		for (int i = 0; i < 16; i++) {
			dataBuffer1[2 + i] = reversedData[i];
		}
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer1);

		if (reponseData == null || reponseData.length < 50) {
			return false;
		}
		
		if (!reponseData.equals("")) {
			for (int i = 0; i < 16; i++) {
				randomBufferA[i] = reponseData[i + 2];
				randomBufferB[i] = reponseData[i + 18];
				randomBufferC[i] = reponseData[i + 34];
			}

		}
		randomBufferA = protocolHelper.reverseBlocks(randomBufferA);
		result = XxteaCipher.xxteaEncrypt(randomBufferA, keyBuffer2);
		keyBuffer = result;

		result = protocolHelper.reverseBlocks(randomBufferB);
		result = XxteaCipher.xxteaEncrypt(result, keyBuffer);
		randomBufferB = result;

		// the device must echo our challenge
		if (!protocolHelper.sameBlock(sendData, randomBufferB, 16)) {
			return false;
		}

		result = protocolHelper.reverseBlocks(randomBufferC);
		result = XxteaCipher.xxteaEncrypt(result, keyBuffer);
		randomBufferC = result;
		
		randomBufferC = protocolHelper.reverseBlocks(randomBufferC);
		byte[] dataBuffer3 = new byte[2 + 16];
		dataBuffer3[0] = (byte) 0xA1;
		dataBuffer3[1] = (byte) 0xFC;
		for (int i = 0; i < 16; i++) {
			dataBuffer3[2 + i] = randomBufferC[i];
		}
		
		byte[] reponseData2 = protocolHelper.sendAndReceive(dataBuffer3);
		if (reponseData2 == null || reponseData2.length < 2) {
			return false;
		} else {
			if (reponseData2[1] == (byte) 0xFD) {
				return true;
			} else if (reponseData2[1] == (byte) 0xFE) {
				return false;
			}
		}
		return false;
		
	}
	
	/**
	 * Sends an 0xA1 0x21 frame with the local time, with the year as an offset from 2000 and the
	 * month moved to 1..12 because Calendar.MONTH starts at 0. It returns true whenever any reply
	 * arrives, even if the status type is unknown. Types 1 to 3 are passed to parseStatusBits
	 * unchanged.
	 */
	public final boolean requestData(int requestType) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x21,
				(byte) (calendar.get(Calendar.YEAR) - 2000),
				(byte) (calendar.get(Calendar.MONTH) + 1),
				(byte) (calendar.get(Calendar.DATE)),
				(byte) (calendar.get(Calendar.HOUR_OF_DAY)),
				(byte) (calendar.get(Calendar.MINUTE)),
				(byte) (calendar.get(Calendar.SECOND)) };
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer);
		if (reponseData != null) {
			StringBuffer stringBuffer = new StringBuffer();
			for (byte byteData : reponseData) {
				stringBuffer.append(String.valueOf(byteData)+";");
			}
			switch(requestType)
			{
				case 1:
					parseStatusBits(reponseData, 1);
					break;
				case 2:
					parseStatusBits(reponseData,2);
					break;
				case 3:
					parseStatusBits(reponseData,3);
					break;
				default:
					break;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true at once; the authentication runs on a new thread and its outcome arrives only
	 * through the handler.
	 */
	public final boolean startOpenApi(Context con,String appKey,String appSecret){
		Thread t = new Thread(new AuthRunnable(this,con,appKey,appSecret));
		t.start();	
		return true;
	}

	/**
	 * Accepts byte 2 only when byte 1 echoes 0x20 and the value lies between 0 and 100, which also
	 * rejects negative bytes.
	 */
	public final boolean readBattery() {
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x20, 0x00, 0x00, 0x00 };
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer);
		if (reponseData == null) {
			batteryLevel = -1;
			return false;
		}
		if (reponseData[1] == (byte) 0x20) {
			if (reponseData[2] >= 0 && reponseData[2] <= 100) {
				batteryLevel = reponseData[2];
				return true;
			}
		}
		batteryLevel = 0;
		return false;
	}

	public final int getBattery() {
		return batteryLevel;
	}

	/**
	 * Like the other queries, it clears ready before sending and reports what the exchange left in
	 * it; the reply array itself is not read.
	 */
	public final boolean queryStatus() {
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x3F, 0x00, 0x00, 0x00 };
		protocolHelper.ready = false;
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer);
		return protocolHelper.ready;
	}

	/**
	 * Also clears the result and sample state and dataStarted, so the result that follows is
	 * collected from an empty start.
	 */
	public final boolean queryResult() {
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x50, 0x00, 0x00, 0x00 };
		protocolHelper.ready = false;
		resultData = null;
		measureBuffer = null;	
		dataStarted = false;
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer);
		return protocolHelper.ready;
	}
	
	public final boolean queryWarning() {
		byte[] dataBuffer = new byte[] { (byte) 0xA1, 0x37, 0x00, 0x00, 0x00 };
		protocolHelper.ready = false;
		byte[] reponseData = protocolHelper.sendAndReceive(dataBuffer);
		return protocolHelper.ready;
	}

	/**
	 * The power-off notice goes to whichever observer the current parser path uses, chosen by
	 * powerFlag.
	 */
	@Override
	public final void onComplete() {
		if(powerFlag){
		  measureObserver.notifyObserverPowerOff(deviceMode);
		}else{
			dataObserver.notifyPowerOff(deviceMode);
		}
		
	}
}
