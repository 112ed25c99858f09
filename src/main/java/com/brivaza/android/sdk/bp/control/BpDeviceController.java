/*
 * Drives a blood-pressure device through a byte command protocol. Each request method builds a
 * short command buffer, passes it to DeviceProtocol.sendCommand, then reads the reply that the
 * protocol object leaves in its shared response field. Incoming packets reach Analysis through
 * doSomething or, while a measurement is running, through msgByte. Analysis dispatches on the
 * packet's second byte, updates the public state fields and pushes events to the Subject_BP3
 * observers. The class also performs the authentication handshake, decodes stored offline records
 * into JSON and parses IDPS identity data. Every command and handler works on that single response
 * field, and doSomething and msgByte clear it, so overlapping calls would read each other's
 * replies.
 */
package com.brivaza.android.sdk.bp.control;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.brivaza.android.sdk.bp.log.Logger2;
import com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3_Byte;
import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3;
import com.brivaza.android.sdk.bp.usb.FTDIUsbPort;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class BpDeviceController implements Interface_Observer_BP3_Byte
{
	private FTDIUsbPort uartInterface;
	public Subject_BP3 controlSubject;
	public DeviceProtocol commBlueTooth;
	public int offlineDataNum = 0;
	public boolean heartBeat = false;
	public boolean backToZeroING = false;
	public boolean backToZeroOK = false;
	/**
	 * Holds the two bytes carried by the zeroing-finished packet (order 50) and is overwritten on
	 * each one.
	 */
	public byte[] zero = new byte[2];
	public int[] measureData;
	public int pressureData;
	public boolean measureDataEnable = false;
	public int[] measureResult;
	public boolean measureResultEnable = false;
	public byte[] xiaoBo = new byte[2048];
	public int iterXiaoBo = 0;
	private boolean pendingAction = false;
	public boolean interruptRequire = false;
	public byte errorNum;
	public String errorMsg = null;
	public boolean isAngleOK;
	public static final int angle_biger = 1;
	public static final int angle_smaller = 2;
	public static final int angle_ok = 3;
	public LinkedList XiaoBoData;
	public boolean isSocketThreadAlive;
	public boolean isoffLinedata = false;
	public boolean offLinedata = false;
	public boolean isbacktoConnect = false;
	public boolean backtoConnect = false;
	private BtSocketThread connection;
	/**
	 * Both angle frames are five bytes and differ only in the third byte; angleIsOk sends
	 * ANGLE_YES.
	 */
	public static byte[] ANGLE_NO = { -95, 58, 85, 0, 0 };
	public static byte[] ANGLE_YES = { -95, 58, 0, 0, 0 };
	/**
	 * Gates msgByte: packets are only polled and analysed while this is true, and it is cleared by
	 * a result, an error, a device stop request or a confirmed interrupt.
	 */
	private boolean measuring = false;
	public static boolean isLeft = false;
	public static int angle_Value = 0;
	
	/**
	 * Parses in the JVM default time zone and returns whole seconds since the epoch, or -1 when
	 * parsing fails.
	 */
	public static long String2TS(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ts = -1L;
		try
		{
			Date d = sdf.parse(date);
			ts = d.getTime() / 1000L;
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * A null socket is tolerated: the protocol object is still built, but no listener is attached,
	 * so msgByte and msgErr are never called through it.
	 */
	public BpDeviceController(BtSocketThread _sock)
	{
		this.connection = _sock;
		this.commBlueTooth = new DeviceProtocol(this.connection);
		if (this.connection != null)
			this.connection.listener.attach(this);
		this.controlSubject = new Subject_BP3();
	}

	/**
	 * Splits an IDPS reply by fixed offsets: text at 2..16, 18..27, 40..46 and 56..64, and two
	 * 3-byte version fields at 34..36 and 37..39 formatted as dotted hex, joined by ';'.
	 */
	private String parseIdps(byte[] bytes) {
		String tmp = "";
		String bas = "";
		String deviceID= "";
		String sn= "";
		String hdr= "";
		String fmr= "";
		String index= "";
		Bytes2HexString( bytes, bytes.length);
		byte[] uuid = new byte[15];
		byte[] manuf = new byte[10];
		byte[] hdrver = new byte[3];
		byte[] fmrver = new byte[3];
		byte[] serial = new byte[7];
		byte[] indexid = new byte[9];
	    try {
			for (int i = 0; i < uuid.length; i++) {
				uuid[i] = bytes[i+2];
			}

			for (int i = 0; i < manuf.length; i++) {
				manuf[i] = bytes[i+18];
			}

			for (int i = 0; i < hdrver.length; i++) {
				hdrver[i] = bytes[i+34];
			}
			for (int i = 0; i < fmrver.length; i++) {
				fmrver[i] = bytes[i+37];
			}
			for (int i = 0; i < serial.length; i++) {
				serial[i] = bytes[i+40];
			}

			for (int i = 0; i < indexid.length; i++) {
				indexid[i] = bytes[i+56];
			}
			bas = bas + new String(uuid, "UTF-8") + ";";
			deviceID = deviceID + new String(manuf, "UTF-8") + ";" ;
			sn = sn + Bytes2HexString2(hdrver, hdrver.length) + ";";
			hdr = hdr +  Bytes2HexString2(fmrver, fmrver.length) + ";";
			fmr = fmr + new String(serial, "UTF-8") + ";";

			index = index + new String(indexid, "UTF-8");
			tmp = bas + deviceID + sn + hdr + fmr + index;

			Logger2.info("IDPS", "IDPS:"+tmp);
	    	} catch (UnsupportedEncodingException e) {
	    		e.printStackTrace();
	    	}catch (Exception e) {
				e.printStackTrace();
				return tmp;
			}
	    return tmp;
	}
	/**
	 * All four flags are reset first, so any before_after other than 1 leaves them all false.
	 */
	private void parseOfflineStatus(byte[] bytes, int before_after) {
		this.isoffLinedata = false;
		this.offLinedata = false;
		this.isbacktoConnect = false;
		this.backtoConnect = false;
		if(before_after == 1)
		{
			byte tmpbit = bytes[6];
			byte bit7 = (byte) ((tmpbit >>> 7) & 1);
			byte bit6 = (byte) ((tmpbit >>> 6) & 1);
			byte bit5 = (byte) ((tmpbit >>> 5) & 1);
			byte bit4 = (byte) ((tmpbit >>> 4) & 1);
			byte bit3 = (byte) ((tmpbit >>> 3) & 1);
			byte bit2 = (byte) ((tmpbit >>> 2) & 1);
			byte bit1 = (byte) ((tmpbit >>> 1) & 1);
			byte bit0 = (byte) ((tmpbit >>> 0) & 1);
			// After the split, index 4 holds bit 3, index 5 bit 2, index 6 bit 1 and index 7 bit
			// 0; for example 0x0A sets offLinedata and backtoConnect and clears the other two.
			String offLineDatastrings = bit7 + ";" + bit6 + ";" + bit5 + ";" + bit4 + ";" + bit3 + ";" + bit2 + ";" + bit1 + ";" + bit0;
			String[] newdatabytes = offLineDatastrings.split(";");
			if(newdatabytes[4].equals("0")) this.offLinedata = false;
			else this.offLinedata = true;
			if(newdatabytes[5].equals("0")) this.isoffLinedata = false;
			else this.isoffLinedata = true;
			if(newdatabytes[6].equals("0")) this.backtoConnect = false;
			else this.backtoConnect = true;
			if(newdatabytes[7].equals("0")) this.isbacktoConnect = false;
			else this.isbacktoConnect = true;

		}

	}
	/**
	 * Challenge-response handshake: send a random 16-byte challenge, check the device's answer
	 * against a key derived from its ID, then return a second derived block and wait for
	 * acceptance.
	 */
	public boolean IdentifyDevice()
	{
		byte[] cdID = new byte[16];
		byte[] cr1Prime = new byte[16];
		byte[] cr2Prime = new byte[16];
		// shared device authentication key
		byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		SecureRandom generator = new SecureRandom();

		byte[] b = new byte[16];
		generator.nextBytes(b);
		// Negates negative bytes so the challenge lies in 0..127, except -128, whose negation
		// overflows back to -128.
		for (int i = 0; i < 16; i++)
		{

			if (b[i] >= 0)
			{
				continue;
			} else
			{
				b[i] = (byte)(0 - b[i]);
			}
		}

		byte[] b1 = this.commBlueTooth.reorderBlock(b);

		// Two header bytes followed by the 16 reordered challenge bytes.
		byte[] authBuf = new byte[18];
		authBuf[0] = -95;
		authBuf[1] = -6;

		for (int i = 0; i < 16; i++)
		{
			authBuf[(i + 2)] = b1[i];
		}

		this.commBlueTooth.sendCommand(authBuf);

		byte[] res = this.commBlueTooth.response;
		// The reply must hold three 16-byte blocks, taken from offsets 2, 18 and 34.
		if (res == null || res.length < 50)
		{
			return false;
		}
		if (!(res.equals("")))
		{
			for (int i = 0; i < 16; i++)
			{
				cdID[i] = res[(i + 2)];
				cr1Prime[i] = res[(i + 18)];
				cr2Prime[i] = res[(i + 34)];

			}

		}

		byte[] ID = this.commBlueTooth.reorderBlock(cdID);
		byte[] R1_prime = this.commBlueTooth.reorderBlock(cr1Prime);
		byte[] R2_prime = this.commBlueTooth.reorderBlock(cr2Prime);



		// The device ID encrypted with the shared key gives the session key used for both
		// following steps.
		byte[] preROM = XxteaCipher.encrypt(ID, key);
		byte[] R1_new = XxteaCipher.encrypt(R1_prime, preROM);

		// R1' encrypted with the session key must reproduce the original, un-reordered challenge
		// b, or authentication fails.
		if (!(this.commBlueTooth.sameBlock(b, R1_new, 16)))
			return false;
		byte[] x = XxteaCipher.encrypt(R2_prime, preROM);
		byte[] y = this.commBlueTooth.reorderBlock(x);

		byte[] sendbuf = new byte[18];
		for (int i = 0; i < 16; i++)
		{
			sendbuf[(i + 2)] = y[i];
		}
		sendbuf[0] = -95;
		sendbuf[1] = -4;
		this.commBlueTooth.sendCommand(sendbuf);

		byte[] res1 = this.commBlueTooth.response;
		if (res1 == null || res1.length < 2)
			return false;
		// Only an answer byte of -3 counts as success; -2 and every other value fall through to
		// false.
		if (res1[1] == -3)
		{
			return true;
		}
		if (res1[1] == -2)
		{
		}

		return false;
	}

	/**
	 * Waits 300 ms and then accepts the reply only if it echoes the command byte and reports a
	 * level from 0 to 100; observers receive 0 when the check fails.
	 */
	public boolean getBatteryLevel()
	{
		boolean ret = false;

		byte[] sendbuf = new byte[5];
		sendbuf[0] = -95;
		sendbuf[1] = 32;
		this.commBlueTooth.sendCommand(sendbuf);
		SystemClock.sleep(300L);
		byte[] res = this.commBlueTooth.response;
		if (res == null)
		{
			return false;
		}
		if ((res[1] == 32) && (res[2] >= 0) && (res[2] <= 100))
			ret = true;
		this.controlSubject.notifyObserverBattery(ret ? res[2] : 0);
		return ret;
	}

	public boolean BluetoothAutoReconnectSetting(boolean on)
	{
		// 85 enables the setting and 0 disables it; the return value is always false.
		int onoff = 0;
		if (on)
			onoff = 85;

		byte[] sendbuf = new byte[5];
		sendbuf[0] = -95;
		sendbuf[1] = 37;
		sendbuf[2] = ((byte)onoff);
		this.commBlueTooth.sendCommand(sendbuf);
		return false;
	}

	public boolean OfflineMeasureSetting(boolean on)
	{
		int onoff = 0;
		if (on)
			onoff = 85;

		byte[] sendbuf = new byte[5];
		sendbuf[0] = -95;
		sendbuf[1] = 36;
		sendbuf[2] = ((byte)onoff);
		// done is cleared before sending, so true means this command was confirmed, not an earlier
		// one.
		this.commBlueTooth.done = false;
		this.commBlueTooth.sendCommand(sendbuf);
		return this.commBlueTooth.done;
	}

	/**
	 * Sends the current local date and time as six bytes, and the device echoes the command in its
	 * reply, which may carry the offline status byte.
	 */
	public boolean FunctionInfo(int i){
		Calendar now = Calendar.getInstance();
		now.setTimeZone(TimeZone.getDefault());


		byte[] bytes = new byte[8];
		bytes[0] = -95;
		bytes[1] = 33;
		// The year is sent as an offset from 2000, and the month gets +1 because Calendar months
		// start at 0.
		bytes[2] = ((byte)(now.get(Calendar.YEAR) - 2000));
		bytes[3] = ((byte) (now.get(Calendar.MONTH) + 1));
		bytes[4] = ((byte) now.get(Calendar.DAY_OF_MONTH));
		bytes[5] = ((byte) now.get(Calendar.HOUR_OF_DAY));
		bytes[6] = ((byte) now.get(Calendar.MINUTE));
		bytes[7] = (byte) now.get(Calendar.SECOND);
		this.commBlueTooth.sendCommand(bytes);
		SystemClock.sleep(300L);
		byte[] res = this.commBlueTooth.response;
		if ((res == null) || (res[1] != 33))
			return false;
		// Only i == 1 reads status bits; 2 and 3 just reset the flags, and any other value leaves
		// them untouched.
		switch(i){
			case 1:
				this.parseOfflineStatus(res, 1);
				break;
			case 2:
				this.parseOfflineStatus(res, 2);
				break;
			case 3:
				this.parseOfflineStatus(res, 3);
				break;
		}
		return true;
	}

	public FTDIUsbPort getUartInterface()
	{
		return this.uartInterface;
	}

	public void setUartInterface(FTDIUsbPort c)
	{
		this.uartInterface = c;
	}

	public void setCommUSBForBP() {}

	public int getOffLineDataNum()
	{
		byte[] bytes = new byte[5];
		bytes[0] = -95;
		bytes[1] = 64;
		bytes[2] = 1;
		this.commBlueTooth.sendCommand(bytes);
		SystemClock.sleep(300L);
		byte[] res = this.commBlueTooth.response;
		// The count is read unsigned, from 0 to 255; -1 means no matching reply.
		if ((res != null) && (res.length > 3) && (res[1] == 64))
			return res[3] & 0xFF;
		return -1;
	}


	public String getOffLineData()
	{
		byte[] bytes = new byte[5];
		bytes[0] = -95;
		bytes[1] = 65;
		bytes[2] = 1;
		this.commBlueTooth.sendCommand(bytes);
		byte[] cr = this.commBlueTooth.response;
		if (cr == null || cr.length < 4 || cr[1] != 65)
			return null;
		// Drops the 4-byte reply header; the rest is decoded as 8-byte records.
		byte[] sub = new byte[cr.length - 4];
		for(int i = 4; i < cr.length; i ++){
			sub[i - 4] = cr[i];
		}
		return changeBpofflineByteArray2Json("bplinedata", sub);
	}

	public static String changeBpofflineByteArray2Json(String jsonName, byte[] src){
		try{
			JSONArray jsonArray = new JSONArray();
			JSONObject newobj = new JSONObject();
			// Decodes consecutive 8-byte records; trailing bytes that don't fill a whole record
			// are ignored, and an empty input yields an empty array.
			for(int i = 0 ; i + 8 <= src.length;){
				JSONObject json = new JSONObject();
				// The low 7 bits give the year offset from 2000 and the top bit is the AHR flag,
				// so a first byte of 0x85 gives year offset 5 and AHR 128.
				int y = (src[i] & 127) + 2000;

				int m =  src[(i+1)] & 15;

				int d = src[(i+2)] & 31;

				int h = src[(i+3)] & 63;

				int mi = src[(i+4)] & 63;



				// Records carry no seconds, so every timestamp is set to second 59.
				int se = 59;



				int sys = (src[(i+5)] & 255) + (src[(i+6)] & 255);

				int dia = src[(i+6)] & 255;

				int pulse = src[(i+7)] & 255;

				// AHR is stored as 0 or 128, not as a boolean.
				int isAHR = src[i] & 128;
				//判断是否有血管硬化


				long ts = String2TS(y + "-" + m + "-" + d + " " + h + ":" +mi + ":" +se);
				new StringBuilder("解析数据=").append(y).append("-").append(m).append("-").append(d).append(" ").append(h).append(":").append(mi).append(":").append(se).append("--").append(sys).append("--").append(dia).append("--").append(pulse).append("--").append(isAHR);

				// offlineDate is -1 when String2TS could not parse the assembled date.
				json.put("offlineDate", ts);
				json.put("sys",sys);
				json.put("dia",dia);
				json.put("pulse",pulse);
				json.put("AHR",isAHR);
				jsonArray.put(json);
				i = i + 8;
			}
			newobj.putOpt(jsonName, jsonArray);
			return newobj.toString();
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	public boolean IsUploadOfflineData()
	{
		byte[] bytes = new byte[5];
		bytes[0] = -95;
		bytes[1] = 64;
		bytes[2] = 1;
		this.commBlueTooth.sendCommand(bytes);
		// Always returns false; the reply is left in response for other code to read.
		return false;
	}

	public boolean TransRequire()
	{
		byte[] bytes = new byte[5];
		bytes[0] = -95;
		bytes[1] = 65;
		bytes[2] = 1;
		this.commBlueTooth.sendCommand(bytes);
		return false;
	}

	public boolean InterruptMeasure()
	{
		byte[] bytes = new byte[5];
		bytes[0] = -95;
		bytes[1] = 55;
		// measuring is cleared only when the device confirms the interrupt.
		this.commBlueTooth.done = false;
		this.commBlueTooth.sendCommand(bytes);
		if (this.commBlueTooth.done)
			this.measuring = false;
		return this.commBlueTooth.done;
	}

	public void disconnect()
	{
		this.connection.closeStreams();
	}

	public String getIDPSInfo()
	{
		Logger2.info("control", "获得 IDPS 信息");
		byte[] sendbuf = new byte[2];
		sendbuf[0] = -95;
		sendbuf[1] = -15;
		this.commBlueTooth.sendCommand(sendbuf);


		// A missing reply is reported as the literal text "null", which callers receive as a
		// string.
		if (this.commBlueTooth.response != null)
		{
			this.commBlueTooth.message = parseIdps(this.commBlueTooth.response);
		} else {
			this.commBlueTooth.message = "null";
		}
		Logger2.error("control", "IDPS:"+this.commBlueTooth.message);
		return this.commBlueTooth.message;
	}

	/**
	 * Dispatches one packet by its order byte at index 1, updating the state fields and then
	 * notifying observers.
	 */
	public void Analysis(byte[] rawData)
	{
		new StringBuilder("Analysis : ").append(Bytes2HexString(rawData, rawData.length));
		if (rawData.length <= 0)
			return;

		byte orderID = rawData[1];
		new StringBuilder("Analysis : ").append(orderID);


		switch (orderID)
		{
			// Acknowledges the packet and stores it as the current response for whichever caller
			// reads it.
			case -16:
				this.commBlueTooth.sendAck(this.commBlueTooth.status);
				this.commBlueTooth.response = rawData;
				break;
			case 48:
				this.backToZeroOK = false;
				this.backToZeroING = true;
				this.controlSubject.notifyObserverZoreIng();
				break;
			case 50:
				this.backToZeroOK = true;
				this.backToZeroING = false;
				this.zero[0] = rawData[2];
				this.zero[1] = rawData[3];
				this.controlSubject.notifyObserverZoreOver();
				break;
			// Acknowledges the packet and then copies four unsigned result bytes; the enable flag
			// is false while the array is being replaced.
			case 54:
				this.commBlueTooth.sendAck(this.commBlueTooth.status);

				this.measureResultEnable = false;
				this.measureResult = new int[4];
				this.measureResult[0] = (rawData[2] & 0xFF);
				this.measureResult[1] = (rawData[3] & 0xFF);
				this.measureResult[2] = (rawData[4] & 0xFF);
				this.measureResult[3] = (rawData[5] & 0xFF);

				this.measureResultEnable = true;
				this.measuring = false;

				this.controlSubject.notifyObserverResult(this.measureResult);
				break;
			case 56:
				this.measureResultEnable = false;
				this.interruptRequire = true;

				this.errorNum = rawData[2];
				new StringBuilder("测量过程中发生错误，错误代码=").append(this.errorNum);
				// errorNum is a signed byte, so codes above 127 arrive negative and map to
				// "Unknown Error", as does code 11.
				switch (this.errorNum)
				{
					case 0:
						this.errorMsg = "Pressure system is unstable before measurement";
						break;
					case 1:
						this.errorMsg = "Fail to detect systolic pressure";
						break;
					case 2:
						this.errorMsg = "Fail to detect diastolic pressure";
						break;
					case 3:
						this.errorMsg = "Pneumatic system blocked or cuff is too tight during inflation";
						break;
					case 4:
						this.errorMsg = "Pneumatic system leakage or cuff is too loose during inflation";
						break;
					case 5:
						this.errorMsg = "Cuff pressure above 300mmHg";
						break;
					case 6:
						this.errorMsg = "More than 160 seconds with cuff pressure above 15 mmHg";
						break;
					case 7:
						this.errorMsg = "EEPROM accessing error";
						break;
					case 8:
						this.errorMsg = "Device parameter checking error";
						break;
					case 9:
						this.errorMsg = "MCU self-verify error";
						break;
					case 10:
						this.errorMsg = "Span Error";
						break;
					case 12:
						this.errorMsg = "Communication Error";
						break;
					case 13:
						this.errorMsg = "Low Battery";
						break;
					case 11:
					default:
						this.errorMsg = "Unknown Error";

				}

				this.measureResultEnable = true;
				this.measuring = false;

				this.controlSubject.notifyObserverErrorMsg(this.errorNum);
				break;
			case 60:
				this.heartBeat = false;
				this.measureDataEnable = false;
				// measureData is a new zeroed array of 8 on each packet; only pressure and the
				// heartbeat flag carry information.
				this.measureData = new int[8];

				// Scales the big-endian 16-bit raw value by 300/4096, with +150 for rounding; for
				// example raw 2048 gives (614400 + 150) / 4096 = 150.
				this.pressureData = (((rawData[2] & 0xFF) * 256 + (rawData[3] & 0xFF)) * 300 + 150) / 4096;
				new StringBuilder("pressure Data =").append(this.pressureData);
				this.measureDataEnable = true;
				this.controlSubject.notifyObserverMeasure(this.pressureData, this.measureData, this.heartBeat);
				break;
			// Same as order 60, but flags a detected heartbeat.
			case 61:
				this.heartBeat = true;
				this.measureDataEnable = false;
				this.measureData = new int[8];

				this.pressureData = (((rawData[2] & 0xFF) * 256 + (rawData[3] & 0xFF)) * 300 + 150) / 4096;
				new StringBuilder("pressure Data =").append(this.pressureData);
				this.measureDataEnable = true;
				this.controlSubject.notifyObserverMeasure(this.pressureData, this.measureData, this.heartBeat);
				break;
			// Pressure-only update, without touching the measurement flags.
			case 62:
				this.pressureData = (((rawData[2] & 0xFF) * 256 + (rawData[3] & 0xFF)) * 300 + 150) / 4096;
				new StringBuilder("pressure Data =").append(this.pressureData);

				this.controlSubject.notifyObserverPressure(this.pressureData);
				break;
			// The device asked to stop; this only sets state and notifies no observer.
			case 59:
				this.interruptRequire = true;
				this.measureResultEnable = true;
				this.errorMsg = "device require stop the measure.";
				this.measuring = false;
				break;
			case 58:
				this.isAngleOK = false;

				// The angle value is passed unsigned, from 0 to 255.
				this.controlSubject.notifyObserverAngle(rawData[2] & 0xFF);
				break;
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 49:
			case 51:
			case 52:
			case 53:
			case 55:
			case 57:
			case 63:
			// Unlisted order codes are ignored.
			default:
				new StringBuilder("unidentify order ").append(Bytes2HexString(rawData, rawData.length));
		}
	}

	public boolean isOffLineData(int type)
	{
		byte[] bytes_before = new byte[5];
		bytes_before[0] = -95;
		bytes_before[1] = 36;
		bytes_before[2] = 85;
		byte[] bytes_after = new byte[5];
		bytes_after[0] = -95;
		bytes_after[1] = 36;
		byte[] res = null;
		// Type 1 sends the frame with 85 as its third byte and type 2 with 0; any other type sends
		// nothing and returns false.
		switch (type)
		{
			case 1:
				this.commBlueTooth.sendCommand(bytes_before);
				res = this.commBlueTooth.response;
				break;
			case 2:
				this.commBlueTooth.sendCommand(bytes_after);
				res = this.commBlueTooth.response;
				break;
		}

		// Reports only that some reply arrived, not what it contains.
		return res != null;
	}

	/**
	 * Joins bytes as unpadded lowercase hex with dots; for three bytes {1, 0, 12} it gives
	 * "1.0.c".
	 */
	public String Bytes2HexString2(byte[] b, int length) {
		int i = 0;
		String ret = "";
		for (i = 0; i < length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if(2 == i)ret += hex;else ret += hex + ".";
		}
		return ret;
	}
	/**
	 * Two uppercase hex digits per byte, with no separator; for example {-95, 10} gives "A10A".
	 */
	public String Bytes2HexString(byte[] b, int len)
	{
		char ch0 = '0';
		int i = 0;
		String ret = "";
		for (i = 0; i < len; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = ch0 + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	public void doSomething()
	{
		this.commBlueTooth.waitForResponse();

		if (this.commBlueTooth.response != null)
		{
			Bytes2HexString(this.commBlueTooth.response, this.commBlueTooth.response.length);

			Analysis(this.commBlueTooth.response);

			// Clears the response so the same packet is not analysed twice.
			this.commBlueTooth.response = null;
		}
	}

	public void angleIsOk()
	{
		this.commBlueTooth.sendCommand(ANGLE_YES);
	}

	@Override
	public void msgErr(BluetoothDevice device)
	{
		this.controlSubject.notifyObserverPowerOff(device);
	}

	/**
	 * The data argument is not used; during a measurement each notification triggers one poll of
	 * the protocol, and any packet it leaves is analysed and then cleared.
	 */
	@Override
	public void msgByte(byte[] data) {
		if (this.measuring)
		{
			this.commBlueTooth.pollOnce();

			if (this.commBlueTooth.response != null)
			{
				Bytes2HexString(this.commBlueTooth.response, this.commBlueTooth.response.length);

				Analysis(this.commBlueTooth.response);

				this.commBlueTooth.response = null;
			}
		}
	}
}
