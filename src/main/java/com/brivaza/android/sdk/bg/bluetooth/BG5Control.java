/*
 * Runs one Bluetooth glucose-meter link: commands go out through a BG5Comm session, and their
 * replies are read from the session connection's read buffer right after sending. Meter events
 * arrive through the PacketListener callbacks (msg2C, msg33 and so on); each is acknowledged, and
 * strip-in, blood, result, strip-out and error events are passed once to bg5subject observers. The
 * constructor attaches this object to the ConnectedThread's observers. connect must run before
 * verification, measurement saving or offline reading, because it sets clientId and context, which
 * verifyApi, msg36 and readOfflineData read, and it starts a 5-second keep-alive timer. Results
 * are saved to the local database and synced, and bottle, code and offline records come back to
 * callers as JSON strings.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.bg.comm.ChecksumCalculator;
import com.brivaza.android.sdk.bg.comm.JsonBuilder;
import com.brivaza.android.sdk.bg.comm.QrCodeParser;
import com.brivaza.android.sdk.bg.comm.XxteaCipher;
import com.brivaza.android.sdk.bg.data.BGRecord;
import com.brivaza.android.sdk.bg.data.BGResultSync;
import com.brivaza.android.sdk.bg.database.DatabaseHelper;
import com.brivaza.android.sdk.bg.listener.PacketListener;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.device.DeviceManager;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BG5Control implements PacketListener{
	private static String logTag = "BGBluetoothControl";
	private boolean debug=false;
	private BG5Comm session = null;
	
	private BluetoothDevice device = null;
	
	/**
	 * Most public commands (getCode, readBottleId, readOfflineData, setParams, sendCode,
	 * deleteOfflineData) return early with an empty or zero result while this is false.
	 */
	boolean connected=false;
	/**
	 * Set true for the duration of verifyApi; it stays true only when authentication returns 33,
	 * until clearBusy resets it.
	 */
	boolean busy=false;
	private ConnectedThread connectedThread;
	public  boolean  timerIsStart;
	Handler handler = new BG5Handler(this);
	/**
	 * Mode chosen by setParams; msg3A reads it and, when the meter reports status 2, sends it to
	 * the meter as 0x01 or 0x02.
	 */
	private int mode = 0;
	byte[] qrCode;
	/**
	 * Holds the most recent getCode payload across calls, so an empty read buffer makes getCode
	 * parse the previous payload instead.
	 */
	byte[] lastData = null;
	/**
	 * Bottle number taken from the last QR code that getBottleInfoByErWeiMa parsed; sendCode needs
	 * it to be non-zero, and msg36 stores it in each saved record.
	 */
	private int bottleCode = 0;
	int bottleId;
	private Timer timer;
	private TimerTask timerTask;

	public String BGID;
	
	public Subject_BG bg5subject;	
	
	/**
	 * These flags are static, so every BG5Control instance shares them. Each event handler reports
	 * only while its own flag is false, then sets its flag and clears the others, so a repeated
	 * event is reported once until a different event arrives. The constructor clears them all.
	 */
	private static boolean stripInReported = false;
	private static boolean bloodReported = false;
	private static boolean resultReported = false;
	private static boolean stripOutReported = false;
	private static boolean errorReported = false;
	private static boolean idleReported = false;
	
	public BG5Control(BluetoothDevice device, ConnectedThread connectedThread) {
		this.device = device;
		this.connectedThread = connectedThread;
		this.connectedThread.dataObservers.attach(this);
		this.session = new BG5Comm(this);	
		timerIsStart=false;
       bg5subject = new Subject_BG();
       
       
        errorReported = false;
        stripInReported = false;
        bloodReported = false;
        resultReported = false;
        stripOutReported = false;
        idleReported = false;
	}

	/*
	 * 另一种转换十六进制字符串方法
	 */
	private static byte charToNibble(char c) {
		String INT_TO_HEX = "0123456789ABCDEF";
		return (byte) INT_TO_HEX.indexOf(c);
	}
	/*
	 * 字节转换成十六进制字符串
	 */
    private static String bytesToHex(byte[] b) {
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
	 * Runs verification off the calling thread through VerifyThread.
	 */
	void startVerifyThread(Context context, String clientID, String clientSecret) {
		new VerifyThread(this, clientID, clientSecret, context).start();
	}

	// 校验开放接口权限，结果通过handler发出
	void verifyApi(Context context, String clientID, String clientSecret) {
		busy = true;
		String[] apiNames = {"OpenApiBG"};
		String userName = this.clientId;
		int result = ApiClient.authenticate(this.context, apiNames, clientID, clientSecret, userName);
		Message message = new Message();
		message.what = result;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientID);
		bundle.putString("clientSecret", clientSecret);
		bundle.putString("apiName", apiNames[0]);
		message.setData(bundle);
		handler.sendMessage(message);
		// Result 33 keeps busy set so the handler side can release it later through clearBusy;
		// every other result releases it here.
		if (result != 33) {
			busy = false;
		}
	}

	/**
	 * Starts an AuthDialogThread for the given control, credentials and context.
	 */
	static void startAuthDialog(BG5Control control, Context context, String clientID, String clientSecret) {
		new AuthDialogThread(control, clientID, clientSecret, context).start();
	}

	void clearBusy(boolean result) {
		busy = false;
	}

    //byte[] 转换成 int[]
    public static int[] hexByteToInt(byte[] x, int y) {
		int[] aaa = new int[y];
		for (int q = 0; q < y; q++) {
			aaa[q] = x[q];
			if(aaa[q]<0){
				aaa[q]=256+aaa[q];
			}
		}
		return aaa;
	}
	/**
	 * Two-way challenge with the meter. A random 16-byte challenge is sent as command a2 fa, and
	 * the meter proves its key by returning the challenge in encrypted form. This side then
	 * answers with the meter's third block transformed under the same key, sent as a2 fc. Returns
	 * true only when the final reply carries 0xfd.
	 */
	public boolean Identification() {
		
		
		if (debug) {
			Log.d(logTag, "Identification");
		}

		byte plainOne[] = new byte[16];
		byte encryptedTwo[] = new byte[16];
		byte encryptedThree[] = new byte[16];
		byte deviceId[] = new byte[16];

		byte deviceSerialNumberNumber[] = new byte[16];

		// 产生16字节的随机数
		// random instance
		SecureRandom rand = new SecureRandom();
		rand.nextBytes(plainOne);
		
		//生成非负数
		for(int i=0;i<16;i++)
		{
			if(plainOne[i]<0)
				plainOne[i]= (byte) (0-plainOne[i]);
		}
		
		// Byte order is changed in 16-byte blocks before sending; the check at the sameBytes16
		// call compares against plainOne in its original order.
		byte plainOneReversed[] = session.reverseBlocks16(plainOne);

		byte packet1[] = new byte[2 + 16];
		packet1[0] = (byte) 0xa2;
		packet1[1] = (byte) 0xfa;
		for (int i = 0; i < 16; i++) {
			packet1[2 + i] = plainOneReversed[i];
		}

		session.sendPacket(packet1);

		// no reply
		byte[] response1 = session.payload;
		// sendPacket leaves the reply payload in session.payload. A valid reply is exactly 50
		// bytes: 2 header bytes, then the 16-byte device id, then two 16-byte encrypted blocks.
		if (response1 == null)
			return false;
		if (response1.equals(""))//
			return false;

		//获取返回包中的基本信息
		if (response1.length != 50) {
			return false;
		} else{
			for (int i = 0; i < 16; i++) {
				deviceId[i] = response1[i + 2];					
				encryptedTwo[i] = response1[i + 2 + 16];
				encryptedThree[i] = response1[i + 2 + 16 + 16];
			}
			BGID = new String();
        	// BGID becomes the 32-character uppercase hex form of the 16-byte device id.
        	BGID = BG5Control.bytesToHex(deviceId);
		}

		byte[] deviceKeyIntermediate = null;

       
		// The per-device key is produced by XXTEA-encrypting the block-reversed device id with
		// deviceSerialNumberNumber as the key.
		deviceKeyIntermediate = XxteaCipher.encrypt(session.reverseBlocks16(deviceId),
				deviceSerialNumberNumber);
		
		// Encrypting the meter's second block with the device key must give back the original
		// challenge. Any mismatch ends identification with false before the authorise request is
		// sent.
		byte encryptedEncryptedOne[] = XxteaCipher.encrypt(session.reverseBlocks16(encryptedTwo),
				deviceKeyIntermediate);
		if (!session.sameBytes16(plainOne, encryptedEncryptedOne, 16))
			return false;

        //发送AuthorizeRequest
		byte bookReversed[] = XxteaCipher.encrypt(session.reverseBlocks16(encryptedThree),
				deviceKeyIntermediate);
		byte book[] = session.reverseBlocks16(bookReversed);

		byte packet2[] = new byte[2 + 16];
		packet2[0] = (byte) 0xa2;
		packet2[1] = (byte) 0xfc;
		for (int i = 0; i < 16; i++) {
			packet2[2 + i] = book[i];
		}

		session.sendPacket(packet2);

		// no reply
		byte[] response2 = session.payload;
		if (response2 == null)
			return false;
		if (response2.length < 2)
			return false;

        // Only 0xfd in the second reply byte means authorised; 0xfe and any other value fall
        // through to false.
        if (response2[1] == (byte) 0xfd) {
			// authorised
			return true;
		} else if (response2[1] == (byte) 0xfe) {
			// not authorised
		}

		return false;
	}

	/**
	 * 根据二维码生成code
	 */
	public byte[] complieQR(String qrCode){
		this.qrCode = session.buildMeasurement(qrCode);
		return this.qrCode;
	}
	/**
	 * Stores clientId and context before verify starts, because verifyApi on the other thread
	 * reads them. An earlier timer is cancelled so only one keep-alive task runs; LinkHoldTask
	 * first fires after 5 s and then every 5 s.
	 */
	public void connect(final Context context,final String userName,final String secretKey,final String bgID){
		clientId = userName;
		this.context = context;
		if(null!=timer){
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new LinkHoldTask(this);
		timer.schedule(timerTask, 5000, 5000);
		verify(this.context, secretKey, bgID);
	}
	/**
	 * 删除设备上保存的瓶子编号
	 */
	public boolean deleteBottleId(){
		byte[] phoneInfo = new byte[6];
		phoneInfo[0] = (byte) 0xa2;// 命令字
		phoneInfo[1] = 0x2f;
		phoneInfo[2] = 0x00;// 数据
		phoneInfo[3] = 0x00;// 数据
		phoneInfo[4] = 0x00;// 数据
		phoneInfo[4] = 0x00;// 数据
		
        session.sendPacket(phoneInfo);
		
		byte[] resultInfo = session.connection.readBuffer;
		if (resultInfo.length == 0 || resultInfo == null)
			return false;
		if(debug) {
			Log.d(logTag, "result:"+bytesToHex(session.extractPayload(resultInfo)));
		}
		return true;
	}
	/**
	 * 删除未上传的测试结果
	 */
	public boolean deleteOfflineData(){
		if(connected == false) return false;
		byte[] phoneInfo = new byte[0];
		
        session.sendPacket(phoneInfo);
		
		byte[] resultInfo = session.connection.readBuffer;
		if (resultInfo.length == 0 || resultInfo == null)
			return false;
		
		if(debug) {
			Log.d(logTag, "result:"+bytesToHex(session.extractPayload(resultInfo)));
		}
		
		return true;
	}
	/*
	 * 生成瓶子编号
	 */
	public int generateBottleID(String qrCode) {
		byte[] toBytes = new byte[qrCode.length()/2];
		char[] qr = qrCode.toCharArray();
		for(int j=0;j<toBytes.length;j++){
			toBytes[j] = (byte) ((charToNibble(qr[2*j]) << 4) | charToNibble(qr[2*j+1]));
		}
		int BottleID = (toBytes[26] & 0xff) * 256 * 256 * 256 + (toBytes[27] & 0xff) * 256 * 256 + (toBytes[24] & 0xff) * 256 + (toBytes[25] & 0xff);
		return BottleID;
	}
	/**
	 * Same as complieQR; the hex string from bytesToHex is computed and discarded.
	 */
	public byte[] generateCode(String codeCom){
		qrCode = session.buildMeasurement(codeCom);
		bytesToHex(qrCode);
		return qrCode;
	}
	/**
	 * 从二维码获得瓶子编号序列号有效期的信息
	 */
	public String getBottleInfoByErWeiMa(String qrCodeCom){
		byte[] toBytes = QrCodeParser.parse(qrCodeCom);
		if (toBytes == null)			
			return "";
		if(toBytes.length!=30)
			return "";
		int bottleID = (toBytes[26] & 0xff) * 256 * 256 * 256 + (toBytes[27] & 0xff) * 256 * 256 + (toBytes[24] & 0xff) * 256 + (toBytes[25] & 0xff);
		// Expiry is packed into bytes 24-25: the top 7 bits are the year, the next 4 bits the
		// month, and the low 5 bits the day. Example: 0x2A 0x2F gives year 21, month 1, day 15,
		// printed as "2021-01-15".
		int yearABC =  (toBytes[24]&0xFE) >> 1;
		int monthABC = ((toBytes[24]&0x01) << 3)+((toBytes[25]&0xE0)>>5);
		int dayABC = toBytes[25]&0x1F;
		int stripCount = toBytes[22]&0xFF;
		// The strip count is capped at 25. The packed date year 15, month 1, day 15 forces the
		// count to 10.
		if(stripCount>25)
			stripCount=25;
		if(yearABC==0xF&&monthABC==1&&dayABC==0xF)
			stripCount=10;
		String overDate_str = "20"+yearABC+"-"+(monthABC>=10?monthABC:("0"+monthABC))+"-"+(dayABC>=10?dayABC:("0"+dayABC));
		bottleCode = bottleID;
		String[] data_str = {bottleID+"",overDate_str,stripCount+""}; 
		String[] elm_str = {"bottleId","overDate","stripNum"};
		String JsonStr="";		
		JsonStr = JsonBuilder.toJsonMap("bottleInfo", data_str,elm_str);
		if(debug) {
			Log.i(logTag, "bottle balance is " + JsonStr);
		}	
		return JsonStr;
	}
	/**
	 * Returns "" while disconnected. If the read buffer is non-empty, its payload replaces
	 * lastData; otherwise the previous lastData is parsed. The payload must be 126 bytes. The date
	 * comes from bytes 121-123, with 2000 added to the year and the day unpadded. Byte 119 is
	 * returned as a signed number.
	 */
	public String getCode() {
		if(connected == false) return "";
		String jsonStr = "";
		byte[] phoneInfo = new byte[0];
		
        session.sendPacket(phoneInfo);
		
		byte[] resultInfo = session.connection.readBuffer;
		if (resultInfo.length != 0 && resultInfo != null) {
			bytesToHex(session.extractPayload(resultInfo));
			lastData = session.extractPayload(resultInfo);
		}
		bytesToHex(lastData);
		
		if(lastData.length!=126)return jsonStr;
		String[] dataStr = new String[2];
		int year = lastData[121]&0xFF;
		int month = lastData[122]&0xFF;
		String monthStr = month<10?("0"+String.valueOf(month)):String.valueOf(month);
		int day = lastData[123]&0xFF;
		String yearStr = String.valueOf(year+2000);
		String remaining = String.valueOf(day);
		dataStr[0] = yearStr+"-"+monthStr+"-"+remaining+"";
		dataStr[1] = lastData[119]+"";
		jsonStr = JsonBuilder.toJsonSeries("codeInfo", dataStr);
		if(debug) {
			Log.d(logTag, "remaining:"+jsonStr);
		}	
		return jsonStr;
	}
	public ConnectedThread getmConnectedThread() {
		return connectedThread;
	}
	
	/**
	 * 保持连接
	 */
	public void linkHold() {	
		byte[] phoneInfo = new byte[0];
        session.sendPacket(phoneInfo);
        
		byte[] resultInfo = session.connection.readBuffer;
		if (resultInfo.length == 0 || resultInfo == null)
		{
			return;
		}
		if(debug) {
			Log.i(logTag, "linkhold result is:"+bytesToHex(session.extractPayload(resultInfo)));
		}
		return;
	}
	
	@Override
	public void msg2C(byte[] data) {
		sendACK(data[3]);	
						
		if (errorReported == false) {
			bg5subject.notifyObserverErrorMsg(data[6] & 0xFF);
			
            errorReported = true;
            stripInReported = false;
            bloodReported = false;
            resultReported = false;
            stripOutReported = false;
            idleReported = false;
		}

	}
	
	@Override
	public void msg33(byte[] data) {
		sendACK(data[3]);	
		
		if (stripInReported == false){
			bg5subject.notifyObserverStripIn();
			
			errorReported = false;
            stripInReported = true;
            bloodReported = false;
            resultReported = false;
            stripOutReported = false;
            idleReported = false;
		}		
	}
	
	@Override
	public void msg34(byte[] data) {
		sendACK(data[3]);
		
		if (bloodReported == false) {
			bg5subject.notifyObserverGetBlood();
			
			errorReported = false;
            stripInReported = false;
            bloodReported = true;
            resultReported = false;
            stripOutReported = false;
            idleReported = false;
		}
		
	}
	
	@Override
	public void msg35(byte[] data) {
		sendACK(data[3]);
		
		if (stripOutReported == false) {
			bg5subject.notifyObserverStripOut();
			
			errorReported = false;
            stripInReported = false;
            bloodReported = false;
            resultReported = false;
            stripOutReported = true;
            idleReported = false;
		}
		
	}
	
	@Override
	public void msg36(byte[] data) {
		int IngresultInfo = 0;
		
		sendACK(data[3]);
		
		if (resultReported == false) {
			IngresultInfo = (data[6]&0xFF)*256+(data[7]&0xFF);
			String userName=clientId;
			long timestamp =TimeUtil.getTimestamp();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String hms = simpleDateFormat.format(new Date(System.currentTimeMillis()));
			// The hour is taken from the formatted local time and used only to choose the time
			// period below.
			int hourNow = Integer.parseInt(hms.split(" ")[1].split(":")[0]);

			//插入当前测试数据
			BGRecord bgRecord = new BGRecord();
			bgRecord.setDeviceType(1);
			bgRecord.setCreateTime(timestamp);
			// The MAC address comes from the socket's remote device with the colons removed, and
			// it is part of the record id.
			String macAddress =this.connectedThread.socket.getRemoteDevice().getAddress().replace(":", "");
			float bloodGlucose = IngresultInfo;
			bgRecord.setRecordId(TimeUtil.makeRecordId(macAddress,timestamp,bloodGlucose));
			bgRecord.setMeasureTime(timestamp);
			bgRecord.setLatitude(0.0);
			bgRecord.setLongitude(0.0);
			bgRecord.setTimeZone(TimeUtil.getTimeZone());
			bgRecord.setBloodGlucose(bloodGlucose);
			bgRecord.setDeleteFlag(0);
	    	
	    	// Hours 4-9 give period 1, 10-15 give 3, 16-21 give 5, and every other hour (22-3)
	    	// gives 7.
	    	if ((hourNow >= 4)&(hourNow < 7) || ((hourNow >= 7)&(hourNow < 10))) {
				// 早
				bgRecord.setTimePeriod(1);

			}else if(((hourNow >= 10)&(hourNow < 13)) || ((hourNow >= 13)&(hourNow < 16))){
				// 中
				bgRecord.setTimePeriod( 3);
			}else if(((hourNow >= 16)&(hourNow < 19)) || ((hourNow >= 19)&(hourNow < 22))){
				// 晚
				bgRecord.setTimePeriod(5);
			}else{	
				// 睡前
				bgRecord.setTimePeriod(7);
			}
			
			bgRecord.setRecordStatus(2);
			bgRecord.setRecordFrom(1);
			bgRecord.setUploadFlag(1);
			bgRecord.setLastChangeTime(System.currentTimeMillis()/1000);
			bgRecord.setRemark("");
			bgRecord.setUserLocation("");
			bgRecord.setDeviceMac(macAddress);		
			bgRecord.setMeasureType(1);
			bgRecord.setBottleId(bottleCode+"");
			bgRecord.setUserId(userName);
			
						if(debug==true)
						Log.i(logTag, "检测结果:"+IngresultInfo);
						// The record is saved and sync is started before observers hear of it,
						// whether or not the value is in range.
						boolean saved = new DatabaseHelper(context).insert("TB_BGResult", bgRecord);
						if(debug)
						Log.e(logTag, "保存本地:"+saved);
						BGResultSync resultSync = new BGResultSync(context, clientId);
						resultSync.sync();
						// Values below 20 or above 600 are reported to observers as error code 1
						// instead of a result, but are still saved above.
						if(IngresultInfo<20||IngresultInfo>600){
							bg5subject.notifyObserverErrorMsg(1);
						}else{
							bg5subject.notifyObserverResult(IngresultInfo);
						}
	           
			errorReported = false;
            stripInReported = false;
            bloodReported = false;
            resultReported = true;
            stripOutReported = false;
            idleReported = false;
		}

	}
	
	@Override
	public void msg39(byte[] data) {
		sendACK(data[3]);	
	}
	
	@Override
	public void msg3A(byte[] data) {
		sendACK(data[3]);
		
		int machineStatus = data[8]&0xFF;
		
		if(machineStatus==2 && (this.mode==1 || this.mode==2) ) {
			int mode = this.mode;
			
			byte[] phoneInfo = new byte[5];
			phoneInfo[0] = (byte) 0xa2;// 命令字
			phoneInfo[1] = 0x31;
			phoneInfo[2] = 0x00;// 数据
			phoneInfo[3] = 0x00;// 数据				
			if (mode == 1) {
				// 消息内容
				phoneInfo[4] = 0x01;
			} else if (mode == 2) {
				phoneInfo[4] = 0x02;
			} else {
				return;
			}
            session.sendPacket(phoneInfo);
			
			byte[] resultInfo = session.connection.readBuffer;
			if (resultInfo.length == 0 || resultInfo == null)
				return;
			if(debug) {
				Log.i(logTag, "machine becomes manual status");
				Log.d(logTag, "result "+bytesToHex(session.extractPayload(resultInfo)));
			}
		}

	}
	
	@Override
	public void msgEE(byte[] data) {
		byte temp1_0 = data[13];
		if(debug) {
			Log.e(logTag, "temp1_0:"+temp1_0);
		}
		
		byte temp1_1 = data[13+1];
		if(debug) {
			Log.e(logTag, "temp1_1:"+temp1_1);
		}
		
		byte temp2_0 = data[13+2];
		if(debug)
		{
			Log.e(logTag, "temp2_0:"+temp2_0);
		}
		
		byte temp2_1 = data[13+3];
		if(debug)
		{
			Log.e(logTag, "temp2_1:"+temp2_1);
		}
		
		byte temp3_0 = data[13+4];
		if(debug)
		{
			Log.e(logTag, "temp3_0:"+temp3_0);
		}
		
		byte temp3_1 = data[13+5];
		if(debug)
		{
			Log.e(logTag, "temp3_1:"+temp3_1);
		}
		
		String temp1 = String.valueOf((char) temp1_0);
	    temp1 += String.valueOf((char) temp1_1);
	    temp1 += String.valueOf((char) temp2_0);
	    temp1 += String.valueOf((char) temp2_1);
	    temp1 += String.valueOf((char) temp3_0);
	    temp1 += String.valueOf((char) temp3_1);
		if(debug) {
			Log.i(logTag, "device EE:"+temp1);
		}		
		//对设备进行记录
		DeviceManager.getInstance().setEE(this.device.getAddress(),temp1);
	}

	/**
	 * Waits 200 ms for the reply. Returns 0 when disconnected, when the buffer is empty, or unless
	 * the payload is exactly 6 bytes. Bytes 2-5 are read big-endian, which is a different byte
	 * order from the QR bottle number.
	 */
	public int readBottleId(){
		if(connected == false) return 0;
		bottleId=0;
		byte[] phoneInfo = new byte[0];
		
        session.sendPacket(phoneInfo);
        SystemClock.sleep(200);
        
		byte[] resultInfo = session.connection.readBuffer;
		if (resultInfo.length == 0 || resultInfo == null)
			return 0;
		if(debug) {
			Log.i(logTag, "bottle id is:"+bytesToHex(session.extractPayload(resultInfo)));	
		}			
		byte[] b = session.extractPayload(resultInfo);
		if(b != null&&b.length==6) {	
			bottleId = ((b[2]&0xFF)*256*256*256+(b[3]&0xFF)*256*256+(b[4]&0xFF)*256+(b[5]&0xFF));				
		}
		return bottleId;
	}

	/**
	 * Sends the session's sync command and returns false in every case.
	 */
	public boolean readEE(){
		session.sendSyncCommand();		
		return false;

	}
	/**
	 * 读取暂存结果
	 */
	public String readOfflineData() {
		if(connected == false) return "";
		String jsonStr = "";
		byte[] phoneInfo = new byte[0];
		
        session.sendPacket(phoneInfo);		
        SystemClock.sleep(300);
        
		byte[] Info = session.connection.readBuffer;
		byte[] resultInfo = null;
		if(Info.length != 0 && Info != null) {
			resultInfo = session.extractPayload(Info);
		}
		if (resultInfo == null || resultInfo.length < 3) {
			return jsonStr;
		}
		String macAddress = this.device.getAddress().replace(":", "");
		Context context = this.context;
		int dataCount = resultInfo[2]&0xFF;
		byte[] requestData = new byte[resultInfo.length-3];
		// each record takes 8 bytes, of which the first 7 are read
		dataCount = Math.min(dataCount, (requestData.length + 1) / 8);
		for(int i=3; i<resultInfo.length; i++) {			
			requestData[i-3] = resultInfo[i];
		}
		String[] dataStr = new String[dataCount*2];
		
		List<OfflineRecord> llist = new ArrayList<OfflineRecord>();
		int q = 0;
		for(int i=0;i<dataCount;i++){
			String year_str = String.valueOf((requestData[q]&0xFF)+2000);
			String month_str = (requestData[q+1]&0xFF)<10?("0"+String.valueOf(requestData[q+1]&0xFF)):String.valueOf(requestData[q+1]&0xFF);
			String day_str = (requestData[q+2]&0xFF)<10?("0"+String.valueOf(requestData[q+2]&0xFF)):String.valueOf(requestData[q+2]&0xFF);
			String hour_str = (requestData[q+3]&0xFF)<10?("0"+String.valueOf(requestData[q+3]&0xFF)):String.valueOf(requestData[q+3]&0xFF);
			String minute_str = (requestData[q+4]&0xFF)<10?("0"+String.valueOf(requestData[q+4]&0xFF)):String.valueOf(requestData[q+4]&0xFF);
			// The device gives no seconds, so the record's index stands in for them; e.g. the
			// third record gets ":02".
			String second_str = i<10?("0"+i):(""+i);
			String dateStr = year_str+"-"+month_str+"-"+day_str+" "+hour_str+":"+minute_str+":"+second_str;
			// Each record's value is big-endian in bytes 5 and 6 of the record.
			int value = (requestData[q+5]&0xFF)*256 + (requestData[q+6]&0xFF);
			q=q+8;
			llist.add(new OfflineRecord(dateStr,value));
		}
			
		// When DeviceManager has an empty EE string for the colon-free MAC, the records first pass
		// through OfflineRecordParser.adjustRecords; otherwise they are output as read.
		if (DeviceManager.getInstance().getEE(macAddress).equals("")) {
			List<OfflineRecord> list = OfflineRecordParser.adjustRecords(context, macAddress,
					(ArrayList) llist);
			for (int i = 0; i < list.size(); i++) {
				dataStr[i * 2] = list.get(i).date;
				dataStr[i * 2 + 1] = list.get(i).value + "";
			}
		} else {
			for (int i = 0; i < llist.size(); i++) {
				dataStr[i * 2] = llist.get(i).date;
				dataStr[i * 2 + 1] = llist.get(i).value + "";
			}
		}		
		jsonStr = JsonBuilder.toJsonSeries("bgdata", dataStr);
		if(debug==true) {
			Log.i(logTag, "bg data is "+jsonStr);
		}
		
		return jsonStr;
	}	

	/*
	 * 发送ACK
	 * 
	 */
	public void sendACK(byte data) {
		byte[] sendData = new byte[6];		
		sendData[0] = (byte) 0xb0;
		sendData[1] = (byte) 3;
		sendData[2] = (byte) 0xa0;
		sendData[3] = (byte) (data+1);
		sendData[4] = (byte) 0xa2;
		sendData[5] = (byte) (sendData[2]+sendData[3]+sendData[4]);
		if(debug) {
			Log.i(logTag, "send ack"+bytesToHex(sendData));
		}
		this.session.connection.write(sendData);	
		
		session.sequence = session.sequence + 2;
	}	
	
	/*
	 * 上传code
	 */
	public void sendCode(String qrCode, String remaining, int num){
		if(connected == false) return;	
		getBottleInfoByErWeiMa(qrCode);// 先获得瓶子编号，才能上传code
		if(bottleCode!=0) {
			int bottleId = bottleCode;
			/*
			 * 更新瓶子卡信息
			 */
			byte[] bottleData = {(byte) (bottleId >> 24), (byte) (bottleId >> 16), (byte) (bottleId >> 8), (byte) bottleId};
			bytesToHex(bottleData);
			byte[] phoneInfo = {(byte) 0xa2, (byte) 0x2d, bottleData[0], bottleData[1], bottleData[2], bottleData[3]};
	        session.sendPacket(phoneInfo);
	        
			byte[] resultInfo = session.connection.readBuffer;
			if (resultInfo.length != 0 && resultInfo != null && debug) {
				Log.i(logTag, "bottle info result is "+bytesToHex(session.extractPayload(resultInfo)));
			}
			if (!qrCode.equals("")) {
				byte[] codeInfo = generateCode(qrCode);
				// The strip count goes in byte 117 and the expiry in bytes 119-121. remaining must
				// be in yyyy-MM-dd form, or the parseInt calls throw.
				codeInfo[117] = Integer.valueOf(num).byteValue();
				Integer year = Integer.parseInt(remaining.split("-")[0])-2000;// 截取年 两位数
				Integer month = Integer.parseInt(remaining.split("-")[1]);// 截取月 两位数
				Integer day = Integer.parseInt(remaining.split("-")[2]);// 截取日 两位数
				codeInfo[119] = year.byteValue();
				codeInfo[120] = month.byteValue();
				codeInfo[121] = day.byteValue();	
				//calculate checksum on code buffer
				int qq[] = hexByteToInt(codeInfo,122);
				ChecksumCalculator checksumCalculator = new ChecksumCalculator(qq);
				int check = checksumCalculator.compute();

				codeInfo[122] = (byte)((check & 0xFF00) >> 8);
				codeInfo[123] = (byte)( check & 0x00FF );
				session.sendRequest(codeInfo);

			}
		}	
	}
	
	/**
	 * 修改血糖仪参数
	 * @param message 修改的参数类型
	 * @param value 模式
	 */
	public boolean setParams(int message,int value){
		if(connected == false) return false;
		if(null!=timerTask){
			timerTask.cancel();
			timerTask = null;
		}
		if(null!=timer){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		this.mode = value;
		boolean isOK = false;
		byte[] phoneInfo =new byte[8];
		phoneInfo[0] = (byte) 0xa2;// 命令字
		phoneInfo[1] = 0x21;
		
		// 当前时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		String hms = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		
		Integer year = Integer.parseInt(hms.split(" ")[0].split("-")[0])-2000;// 截取年 两位数
		Integer month = Integer.parseInt(hms.split(" ")[0].split("-")[1]);// 截取月 两位数
		Integer day = Integer.parseInt(hms.split(" ")[0].split("-")[2]);// 截取日 两位数
		Integer hour = Integer.parseInt(hms.split(" ")[1].split(":")[0]);// 时
		Integer minute = Integer.parseInt(hms.split(" ")[1].split(":")[1]);// 分
		Integer second = Integer.parseInt(hms.split(" ")[1].split(":")[2]);// 秒
		
		phoneInfo[2] = year.byteValue();
		phoneInfo[3] = month.byteValue();
		phoneInfo[4] = day.byteValue();
		phoneInfo[5] = hour.byteValue();
		phoneInfo[6] = minute.byteValue();
		phoneInfo[7] = second.byteValue();

        session.sendPacket(phoneInfo);
		
		SystemClock.sleep(200);
		byte[] resultInfo = session.connection.readBuffer;
		
		// A non-empty read buffer after 200 ms counts as success; its content is not checked.
		if(resultInfo.length == 0 || resultInfo == null) {
			isOK = false;
		} else{
			isOK = true; 
			if(debug) {
				Log.i(logTag, "time param set:"+bytesToHex(session.extractPayload(resultInfo)));
			}
		}
		if(isOK == false) return false;
		// Only message 1 or 2 sends the a2 23 setting command, and the method returns true only if
		// both replies are non-empty. Any other message returns false even after the time was set.
		if(message==1|message==2) {
			phoneInfo = null;
			phoneInfo = new byte[5];
			phoneInfo[0] = (byte) 0xa2;// 命令字
			phoneInfo[1] = 0x23;
			phoneInfo[2] = Integer.valueOf(message).byteValue();// 数据			
			phoneInfo[3] = 0x00;// 数据
			phoneInfo[4] = 0x00;
            session.sendPacket(phoneInfo);
			SystemClock.sleep(200);
			resultInfo = session.connection.readBuffer;				
			
			if(resultInfo.length == 0 || resultInfo == null)
				return false;
			if(debug) {
				Log.i(logTag, "device setting result is "+bytesToHex(session.extractPayload(resultInfo)));
			}
			return true;
		}

		return false;
	}
	
    /**
     * Runs ConnectRunnable with the key and meter id on a new thread.
     */
    public void verify(Context context, String key, String bgID) {
        new Thread(new ConnectRunnable(this, context, key, bgID)).start();
    }

    /**
     * Synchronized so that two concurrent stops do not both close the thread. It cancels the
     * keep-alive timer and closes the connected thread; getmConnectedThread returns null
     * afterwards.
     */
    public synchronized void stop() {	
    	if(null!=timer){
    		timer.cancel();
    		timer = null;
    	}
    	if(connectedThread!=null){
    		connectedThread.close();
        	connectedThread = null;
    	}
    }
	
    /**
     * Package-private fields set by connect and read by verifyApi, msg36, readOfflineData and the
     * result sync.
     */
    String clientId;
    Context context;
}
