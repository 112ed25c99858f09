/*
 * Drives one PO3 oximeter over the LPCBT service and exposes the service and characteristic UUIDs
 * the connection layer needs. The command protocol is built with this instance as its callback
 * target, so device frames come back into its methods. connect starts a ConnectTask that
 * authenticates the user and sets identified, which gates the history, real-time and battery
 * requests. History frames are collected between startHistoryDatas and endHistoryDatas and decoded
 * on a separate thread. Real-time frames go to the observer, and endRealTimeDatasEx stores the
 * last one locally and starts an upload.
 */
package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.po.data.DataFormatter;
import com.brivaza.android.sdk.po.data.PoDatabaseHelper;
import com.brivaza.android.sdk.po.data.PoRecord;
import com.brivaza.android.sdk.po.data.UploadService;
import com.brivaza.lpcbt.LPCBTDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PO3Control extends BaseLpcbtDevice implements LPCBTDevice{
	
	public BluetoothDevice device;
	
	Context context;
	
	String healthId;
	
	LpcbtCommandProtocol commander;
	
	private static String deviceTag = "lpcbtDevicePO";
	
	private String deviceInfo;
	
	/**
	 * Static, so every PO3Control instance shares one value, which getUserId returns.
	 */
	public static int userId;
	
	private ConnectionListener scanner;
	
	LPCBTService service;
	
    BrivazaPO3Observer observer;

    private boolean realTimeRunning = false;
	
	private boolean deciphering;
	
	private byte[] realTimeBytes;
	
	private TimerTask realTimeTask;
	
	private Timer realTimeTimer; 
	
	/**
	 * Set from the signed byte 2 of the history start frame, so 0xC8 gives -56, not 200.
	 */
	public int offNum;
	
	/**
	 * Raw history frames as received; replaced by a new list at each transfer start.
	 */
	List historyData = new ArrayList();
	
	/**
	 * Little-endian 16-bit id set by queryData and read by FirmwareUpdateThread when it builds the
	 * upgrade packet.
	 */
	int queryId = 0;
	
	/**
	 * Starts at -1, outside the 0 to 65535 range of queryId, so the first query always starts an
	 * update.
	 */
	private int lastQueryId = -1;
	
	/**
	 * Written by ConnectTask on its own thread; identified gates syncHistoryDatas, startRealTime
	 * and getBattery, which return without sending while it is false.
	 */
	boolean connecting;
	boolean identified;
	
	/**
	 * Sets no listener, service, device or commander, so methods that use them need those assigned
	 * before they are called.
	 */
	public PO3Control() {
		
		offNum = 0;
		deciphering = false;
		connecting = false;
		identified = false;
		realTimeRunning = false;
	}
	
	public PO3Control(ConnectionListener connectionListener,
			LPCBTService service2, BluetoothDevice dev) {
		

		offNum = 0;
		deciphering = false;
		connecting = false;
		identified = false;
		realTimeRunning = false;
		
		this.scanner = connectionListener;
		this.service = service2;
		this.device = dev;	
		// Passing this lets the protocol deliver parsed device frames back to this instance's
		// callback methods.
		this.commander = new LpcbtCommandProtocol(service, device, this);
	}
	
	/**
	 * Sends the local wall clock, with the year as its offset from 2000 and the month made
	 * one-based, since Calendar counts months from zero.
	 */
	final void syncTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		int year0 = -2000 + calendar.get(Calendar.YEAR);
		int month0 = 1 + calendar.get(Calendar.MONTH);
		int day0 = calendar.get(Calendar.DATE);
		int hrs0 = calendar.get(Calendar.HOUR_OF_DAY);
		int min0 = calendar.get(Calendar.MINUTE);
		int sec0 = calendar.get(Calendar.SECOND);
		commander.sendSettings(year0, month0, day0, hrs0, min0, sec0);
		
	}
	
	/**
	 * Holds a single observer, replacing any earlier one; set it before connect, since ConnectTask
	 * and getBattery(byte[]) call it without a null check.
	 */
	public void addObserver(BrivazaPO3Observer brivazaPO3Observer) {
		
		observer  = brivazaPO3Observer;
	}

	
	/**
	 * 保存环境和healthId，并在新线程中进行用户身份认证
	 */
	public void connect(Context context, String healthId_Key, String appId, String appSecret){
		
		// Both fields are stored before the thread starts so ConnectTask can read them.
		this.context = context;
		
		healthId = healthId_Key;
		new Thread(new ConnectTask(this, appId, appSecret)).start();
	}
	
	@Override
	public void identification() {
		
		commander.sendRawFrame();
	}

	
	@Override
	public void queryInformation() {
		
		commander.buildPingCommand();
	}
	
	
	
	@Override
	public void startUpdate() {
		
		commander.buildQueryCommand();
	}

	@Override
	public void stopUpdate() {
		
		commander.buildSyncCommand();
	}

	@Override
	public void readyUpdate() {
		
		// Unboxes each element of the inherited informations list into a byte array of the same
		// length; a null element throws.
		byte[] bytes = new byte[informations.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (Byte) informations.get(i);
		}
		commander.wrapFrame(bytes);
	}
	
	@Override
	public void upDateReturn() {
		
		commander.buildResetCommand();
	}
	
	static String getLastSyncTime(Context context2, String  address)
	  {
	    // Returns the empty string when nothing is stored for the address; callers read that as
	    // never synced.
	    return context2.getSharedPreferences("LastSyncTime", 0).getString(address, "");
	  }

	static void setLastSyncTime(Context context2, String address, String time) {
		context2.getSharedPreferences("LastSyncTime", 0).edit().putString(address, time).commit();
	}

	public void syncHistoryDatas() {
		
		if (!this.identified){
			return;
		}
		commander.requestBattery();
		
	}

	public void startHistoryDatas(byte[] value) {
		this.offNum = (int)value[2];
		// A new transfer: the records of the last one were already handed on.
		this.historyData = new ArrayList();
		
		new HistoryFetchThread(this).start();
	}

	public void getHistoryDatas(byte[] value) {
		// Stores the array reference itself, so the caller must not reuse that buffer for the next
		// frame.
		this.historyData.add(value);
	}
	
	public void endHistoryDatas() {
		
		// The device request goes out first; decoding of the collected frames then runs on its own
		// thread.
		commander.requestReset();
		
		new HistoryDecodeThread(this).start();
	}
	
	public void deciphering(byte[] value) {
		this.deciphering = true;
		commander.sendDataFrame(value);
	}
	

	public void getHistoryDatas() {
		
		commander.requestSleep();
	}

	public void startRealTime() {
		

		if (this.identified) {
			commander.requestDeviceInfo();
			} else {
				return;
			}
		
	}

	public void realTimeData(byte[] value) {
		
		if (!realTimeRunning) {
			realTimeRunning = true;
		}
		
		// A null frame leaves the stored bytes unchanged, so endRealTimeDatasEx keeps the last
		// real reading.
		if(value != null){
			realTimeBytes = value;
		}
		
		// realTimeTask must be non-null whenever realTimeTimer is, since both are cancelled
		// together.
		if (realTimeTimer != null) {
			realTimeTimer.cancel();
			realTimeTask.cancel();
		}
		
		if (this.observer != null) {
			String data = DataFormatter.format(value);
			observer.msgRealtimeData(data);
		}

	}
	
	/**
	 * 请求电池电量
	 */
	public void getBattery() {
		if (!this.identified) {
			return;
		}
		commander.requestHeartbeat();
	}
	
	public void getBattery(byte [] value) {
		// Uses the signed byte, so values above 127 arrive negative; for example, 0x64 reports
		// 100.
		int n = value[0];
		observer.msgBattery(n);

	}
	
	public void inden() {
		this.scanner.onConnected(true, this.device);
	}

	@Override
	public void disconnect() {
		this.service.disconnect(device);		
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

	@Override
	public void discoverService() {
		this.service.discoverService();
		
	}

	@Override
	public String[] get_COMM_SERVICE() {
		String[] Data = { "0000FF70-0000-1000-8000-00805f9b34fb" };
		return Data;
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		String[] Data = { "0000FF71-0000-1000-8000-00805f9b34fb" };
		return Data;
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		String[] Data = { "0000FF71-0000-1000-8000-00805f9b34fb" };
		return Data;
	}

	@Override
	public String get_BLE_IDPS() {
		
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MANUFA() {
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public CommandFrame getLcbtCommand() {
		return this.commander;
	}

	@Override
	public DeviceInfo getIDPS() {
		return this.service.getiDPS();
	}

	@Override
	public String get_PROTOCOL_STRING() {
		return "00002a30-0000-1000-8000-00805f9b34fb";
	}

	public int getUserId() {
		return userId;
	}

	public void queryDeviceinformation() {
		
		this.deviceInfo = this.service.getiDPS().getFirmwareVersion();
	}

	
	public void queryData(byte[] value) {
		
		// Example: value[0]=0x34 and value[1]=0x12 give 0x12*256+0x34 = 4660.
		this.queryId = (value[1]&0xff)*256 + (value[0] & 0xff);
		// Only a changed id starts a new FirmwareUpdateThread, so a repeated query frame does not
		// rebuild the packet.
		if (this.lastQueryId != this.queryId) {
			new FirmwareUpdateThread(this).start();
			this.lastQueryId = this.queryId;
		}
	}

	public void readyDataReceive() {
		commander.requestSyncInfo();
		
	}

	public void endRealTimeDatas() {
		
		commander.requestAlarm();
	}

	public void endRealTimeDatasEx() {
		// Does nothing when no frame is pending; realTimeBytes is cleared after storing, so a
		// second call before new data stores nothing.
		if (this.realTimeBytes != null) {
			
			realTimeRunning = false;
			
			if (observer != null) {
				String data = DataFormatter.format(realTimeBytes);
				observer.msgResultData(data);
			}
			
			final byte[] value = this.realTimeBytes;
			
			String healthID = healthId;
			

			// 存入本地数据库
			
			long currentSeconds = System.currentTimeMillis()/1000; 
			
			// Whole seconds since the epoch serve as the data id and the creation, change, note
			// and measure times of the record.
			PoRecord record = new PoRecord();
			
			
			// 基本数据
			record.setChangeType(1);// 修改类型
			record.setLastChangeTime(currentSeconds);// 最近一次修改时间
			record.setPhoneDataId(new StringBuilder(String.valueOf(currentSeconds)).toString());// 手机dataid
			record.setPhoneCreateTime(currentSeconds);// 数据创建时间
			record.setLat(0.0);// 纬度
			record.setLon(0.0);// 经度
			record.setTimeZone(TimeUtil.getTimeZone());// 时区
			record.setActivity(0);// 活动情况
			record.setWave("");// 血氧波形数据
			
			// Each byte is masked with 0xff, so 0xFF is stored as 255 rather than -1.
			record.setPr((int)(value[1] & 0xff));// 脉率
			record.setResult((int)(value[0] & 0xff));// 血氧
			record.setFlowRate((int)(value[2] & 0xff));//血流量估计值
			
			record.setResultSource(0);// 指尖血氧数据来源
			record.setMood(0);// 心情指标
			record.setWeather("");// 天气数据
			record.setNote("");// 文字标注
			record.setNoteTs(currentSeconds);// 标注时间
			
			
			record.setMeasureTime(currentSeconds);// 测量时间
			
			record.setMechineType("PO3");
			record.setMechineDeviceId(getDevice().getAddress().replaceAll(":", ""));
			record.setIHealthId(healthID);
			
			PoDatabaseHelper dbHelper = new PoDatabaseHelper(context);
			boolean insert = dbHelper.insert("TB_PO", record);
			
			realTimeBytes = null;
			
			// Runs after the insert, so the new row is already stored when the upload starts.
			UploadService uploadService = new UploadService(context, healthId);
			
			uploadService.sync();
		}
	}

	public void reset() {
		
		commander.requestStatus();
	}

	public void lastHistoryDatas() {
		
		commander.requestVersion();
	}

}
