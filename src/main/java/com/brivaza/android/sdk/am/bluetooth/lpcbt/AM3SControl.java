/*
 * Drives one activity monitor over an LPCBT link and turns its replies into JSON strings for a
 * single BrivazaAM3SObserver. Most public command methods check isAuthenticated and then send a
 * request through the AM3SProtocol instance. The protocol calls back into the get…/…OK methods
 * with reply bytes, which are decoded and passed to the observer. connect stores the Context and
 * account and starts LoginRunnableS on a new thread. authenticate sets isAuthenticated on result
 * codes 1 to 3 and then syncs the clock. Activity and sleep packets are buffered until the
 * matching end call, then parsed by worker threads one at a time.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.am.parser.ReportRecord;
import com.brivaza.android.sdk.am.parser.SummaryRecord;
import com.brivaza.android.sdk.am.data.ActivityDataCleaner;
import com.brivaza.android.sdk.am.data.DatabaseHelper;
import com.brivaza.android.sdk.am.data.SleepRecord;
import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.common.UserDataSync;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3SControl extends BaseLpcbtDevice implements
		LPCBTDevice{

	/**
	 * Static, so it is shared by every instance; authenticate reloads it from the
	 * "<account>userinfo" preferences (key user_ID, default 0).
	 */
	public static int userId;
	/**
	 * Two bytes saved by queryInformation(byte[]); readyUpdate writes them over the first two
	 * bytes of the outgoing frame.
	 */
	protected byte[] updateHeader;
    /**
     * Raw packets collected by getActivityDatas; endActivityDatas parses them and then empties the
     * list.
     */
    private List movementData;
    /**
     * Raw packets collected by getSleepDatas; endSleepDatas parses them and then empties the list.
     */
    private List sleepData;
    public boolean isSyncActivityDatas;
    private ConnectionListener bleCallback;
    private BluetoothDevice mDevice;
    /**
     * Only the three-argument constructor creates this; with the no-argument constructor it stays
     * null, so any command method would throw.
     */
    AM3SProtocol lcbtCommand;
    private String deviceInformation;
    private LPCBTService iLPCBTService;
    private boolean isInitialized;
    String TAG;

    private AMCommManager commManager = AMCommManager.getInstance();
    boolean isIdentifying;
    /**
     * Gate for most command methods: while false they return without sending anything and without
     * telling the observer.
     */
    boolean isAuthenticated;
    /**
     * Six decimal digits that setUser combines, most significant first, into the id it compares
     * against.
     */
    int userIdArray[];
    /**
     * Set by connect; authenticate, getRealTimeDatas, setUserInfo and parseStageReportData all
     * need it.
     */
    Context context;
    BrivazaAM3SObserver observer;
    /**
     * Account name set by connect; used as a preference key and prefix, and stored in database
     * rows.
     */
    String user;


	@Override
	public BluetoothDevice getDevice() {
		return mDevice;
	}

	/**
	 * Leaves the listener, service, device and protocol null; only the flags and buffers are set
	 * up.
	 */
	public AM3SControl(){
		this.TAG = "AM3SControl";
		this.isInitialized = false;
		isIdentifying = false;
		isAuthenticated = false;
		userIdArray = new int[6];
		this.updateHeader = new byte[2];
		this.movementData = new ArrayList();
		this.sleepData = new ArrayList();
		this.isSyncActivityDatas = false;
	}

	/**
	 * The protocol gets this control as its callback target, so its replies arrive in the methods
	 * below.
	 */
	public AM3SControl(ConnectionListener callback, LPCBTService service, BluetoothDevice device) {
		this.isInitialized = false;
		this.TAG = "AM3SControl";
		isIdentifying = false;
		this.updateHeader = new byte[2];
		this.movementData = new ArrayList();
		this.sleepData = new ArrayList();
		this.isSyncActivityDatas = false;
		isAuthenticated = false;
		userIdArray = new int[6];
		this.bleCallback = callback;
		this.iLPCBTService = service;
		this.mDevice = device;
		this.lcbtCommand = new AM3SProtocol(service, mDevice, this);
	}

	/**
	 * 时间戳转字符串
	 */
	public static String TS2String(long timeStamp) {
		Date dat = new Date();// 初始化Date对象
		dat.setTime(timeStamp * 1000L);// 设置Date对象的毫秒数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return sdf.format(dat);
	}

	/**
	 * 字符串转时间戳
	 */
	private static long parseTimestamp(String source) {
        long timestamp = -1;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = df.parse(source);
            timestamp = date.getTime();
            timestamp = timestamp / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

	/**
	 * Builds {"realData":[{"steps":…,"calorie":…}]} with both numbers written as strings.
	 */
	private static String buildStepsJson(int steps, int calorie) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("steps", steps + "");
			jsonObject2.put("calorie", calorie + "");
			jsonArray.put(jsonObject2);

			jsonObject.putOpt("realData", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * week is a seven-character string of 0s and 1s; every value is written as a string, booleans
	 * as "true"/"false".
	 */
	private static String buildAlarmJson(int id, int hour, int min, boolean isRepeat,String week,boolean isOpen) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("id", id+"");
			jsonObject2.put("hour", hour + "");
			jsonObject2.put("min", min + "");
			jsonObject2.put("isRepeat",isRepeat+"");
			jsonObject2.put("week", week + "");
			jsonObject2.put("isOpen",isOpen+"");
			jsonArray.put(jsonObject2);
			jsonObject.putOpt("alarmInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Uses the same "alarmInfo" key as buildAlarmJson, so readers must tell the two apart by the
	 * fields present.
	 */
	private static String buildRemindJson(int hour,int min,boolean isOpen) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("hour", hour + "");
			jsonObject2.put("min", min + "");
			jsonObject2.put("isOpen",isOpen+"");
			jsonArray.put(jsonObject2);
			jsonObject.putOpt("alarmInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * battery is the byte's decimal value with a literal "0" appended, so a byte of 8 becomes
	 * "80".
	 */
	private static String buildStateJson(byte data[]){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("state", (data[0]&0xFF)+"");
			jsonObject2.put("battery", (data[1]&0xFF)+"0");
			jsonArray.put(jsonObject2);
			jsonObject.putOpt("stateInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	// Runs the server-side authentication and reports the user status to the observer
	static void authenticate(AM3SControl control, String uuid, String regcode) {
		control.isIdentifying = true;
		String[] apiNames = {"OpenApiActivity", "OpenApiSleep"};
		String account = control.user;
		int result = ApiClient.authenticate(control.context, apiNames, uuid, regcode, account);
		userId = control.context.getSharedPreferences(control.user + "userinfo", 0).getInt("user_ID", 0);
		if (result == 33) {
			new AuthDialogThreadS(control, control.context, uuid, regcode).start();
			return;
		}
		switch (result) {
		case 1:
		case 2:
		case 3: {
			// Codes 1 to 3 store a flag named after the first API name, and code 2 also runs a
			// UserDataSync for the account.
			SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			if (result == 2) {
				new UserDataSync(control.context, account).sync();
			}
			// isAuthenticated is set before the observer is notified, so gated calls made from
			// inside the observer callback are sent.
			control.isAuthenticated = true;
			control.syncTime();
			control.observer.msgUserStatus_AM3s(result);
			break;
		}
		// Codes 4 to 8 are only reported; any other code is ignored and isAuthenticated keeps its
		// old value.
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			control.observer.msgUserStatus_AM3s(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets isAuthenticated to true, which opens every gated command method.
	 */
	static void markAuthenticated(AM3SControl control, boolean authenticated) {
		control.isAuthenticated = true;
	}

	/**
	 * Layout: age at byte 2, height at 4, gender at 5, weight as byte 7 "." byte 6 (70 and 5 give
	 * "70.5"), unit at 8, and target as a big-endian 16-bit value from bytes 9 and 10 (0x27, 0x10
	 * give 10000).
	 */
	private static String buildUserInfoJson(byte data[]){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("age", (data[2]&0xFF)+"");
			jsonObject2.put("height", (data[4]&0xFF)+"");
			jsonObject2.put("gender", (data[5]&0xFF)+"");
			jsonObject2.put("weight",((data[7]&0xFF))+"."+((data[6]&0xFF)));
			jsonObject2.put("unit",(data[8]&0xFF)+"");
			jsonObject2.put("target",((data[9]&0xFF)*256+(data[10]&0xFF))+"");
			jsonArray.put(jsonObject2);
			jsonObject.putOpt("userInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Sets isIdentifying back to false.
	 */
	static void clearIdentifying(AM3SControl control, boolean identifying) {
		control.isIdentifying = false;
	}
	
	/**
	 * Reads fixed 17-byte records; the first byte selects the type. Type 1 becomes a SummaryRecord
	 * and type 2 a ReportRecord; any other type is skipped.
	 */
	private String parseStageReportData(byte datas[]){
		List dataList1 = new ArrayList();
		List dataList2 = new ArrayList();
		if(datas != null){
			if(datas.length > 0)
			{
				// Integer division, so a trailing partial record is ignored; a null or empty array
				// gives empty lists.
				int cnt = datas.length / 17;
                for (int i = 0; i < cnt; ++i) {
                    int offset = 0 + i * 17;
                    if (datas[offset] == 1) {
                        SummaryRecord sr = new SummaryRecord();
                        sr.setType(1);
                        // The year byte gets "20" as a prefix and no field is padded. Bytes 1 to 5
                        // give year, month, day, hour and minute.
                        sr.setDate("20" + (datas[offset + 1] & 0xff) + "-" + (datas[offset + 2] & 0xff) + "-" + (datas[offset + 3] & 0xff) + " "
                                + (datas[offset + 4] & 0xff) + ":" + (datas[offset + 5] & 0xff) );
                        sr.setSteps((datas[offset + 6] & 0xff) * 256 + (datas[offset + 7] & 0xff));
                        sr.setCalorie((datas[offset + 8] & 0xff) * 256 + (datas[offset + 9] & 0xff));
                        // The distance is built as text from two bytes, so 3 and 25 give 3.25 but
                        // 3 and 5 give 3.5.
                        sr.setDistance(Float.parseFloat((datas[offset + 10] & 0xff)+ "." + (datas[offset + 11] & 0xff) ));
                        sr.setDuration((datas[offset + 12] & 0xff) * 256 + (datas[offset + 13] & 0xff));
                        dataList1.add(sr);
                    } else if (datas[offset] == 2) {
                        ReportRecord rr = new ReportRecord();
                        rr.setType(2);
                        rr.setDate("20" + (datas[offset + 1] & 0xff) + "-" + (datas[offset + 2] & 0xff) + "-" + (datas[offset + 3] & 0xff) + " "
                                + (datas[offset + 4] & 0xff) + ":" + (datas[offset + 5] & 0xff) );
                        rr.setSteps((datas[offset + 6] & 0xff) * 256 + (datas[offset + 7] & 0xff));
                        // Here the value is a big-endian 16-bit number divided by 10, so 0x03,
                        // 0xE8 (1000) gives 100.0; calorie is the single byte 12.
                        rr.setDistance(Float.parseFloat((datas[offset + 8]&0xff)*256 + (datas[offset + 9]&0xff) + ""+ "") / 10);
                        rr.setCalorie(datas[offset + 12] & 0xff);
                        dataList2.add(rr);
                    }
                }
			}
		}
        // The JSON keys take their values from the getters exactly as written: for type 1, useTime
        // comes from getSteps, steps from getCalorie and calorie from getDuration. Changing one
        // side changes what the observer receives.
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonArray2 = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        for(int i =0;i<dataList1.size();i++){
        	JSONObject jsonObject2 = new JSONObject();
        	try {
        		jsonObject2.put("id", ((SummaryRecord)dataList1.get(i)).getType()+"");
        		jsonObject2.put("overTime", ((SummaryRecord)dataList1.get(i)).getDate()+"");
        		jsonObject2.put("useTime", ((SummaryRecord)dataList1.get(i)).getSteps()+"");
        		jsonObject2.put("steps", ((SummaryRecord)dataList1.get(i)).getCalorie()+"");
        		jsonObject2.put("distance", ((SummaryRecord)dataList1.get(i)).getDistance()+"");
        		jsonObject2.put("calorie", ((SummaryRecord)dataList1.get(i)).getDuration()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	jsonArray.put(jsonObject2);
        }
        for(int i =0;i<dataList2.size();i++){
        	JSONObject jsonObject2 = new JSONObject();
        	try {
        		jsonObject2.put("id", ((ReportRecord)dataList2.get(i)).getType()+"");
        		jsonObject2.put("overTime", ((ReportRecord)dataList2.get(i)).getDate()+"");
        		jsonObject2.put("useTime", ((ReportRecord)dataList2.get(i)).getSteps()+"");
        		jsonObject2.put("sleepEfficiency", ((ReportRecord)dataList2.get(i)).getDistance()+"");
        		jsonObject2.put("isDelayFifty", ((ReportRecord)dataList2.get(i)).getCalorie()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	jsonArray2.put(jsonObject2);
        }
        try {
        	 jsonObject.putOpt("stageWorkOutData", jsonArray);
             jsonObject.putOpt("stageSleepData", jsonArray2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // Only type-1 records are stored. The start time is the current time and the end time is
        // the parsed record date (-1 on a parse failure). The tag is the device address with its
        // colons removed, and the version holds the account. getDevice() must be non-null here.
        for (int i = 0; i < dataList1.size(); i++) {
			String userid = user;
			SummaryRecord data = (SummaryRecord) dataList1.get(i);
			long currTime = TimeUtil.getTimestamp();
		    SleepRecord dataRecord = new SleepRecord();
		    dataRecord.setRowId(1);
		    dataRecord.setStartTime(currTime);
		    dataRecord.setSource(currTime + "");
		    dataRecord.setEndTime(parseTimestamp(data.getDate()));
		    dataRecord.setDistance(0);
		    dataRecord.setCalories(0);
		    dataRecord.setSpeed(TimeUtil.getTimeZone());
		    dataRecord.setSteps(data.getSteps());
		    dataRecord.setMaxHeartRate(data.getCalorie());
		    dataRecord.setMinHeartRate((int)(data.getDistance()*1000));
		    dataRecord.setAvgHeartRate((float) data.getDuration());
		    dataRecord.setLabel("");
		    dataRecord.setDeviceId("");
		    dataRecord.setUserId("");
		    dataRecord.setRemark("AM3S");
		    dataRecord.setTag(getDevice().getAddress().replaceAll(":", ""));
		    dataRecord.setVersion(userid);
		    dataRecord.setDeviceId("");
		    DatabaseHelper dbHelper = new DatabaseHelper(context);
		    dbHelper.insert("TB_AM_ActivitySummary", dataRecord);
		}
	    // The cleaner runs after every parse, even when no row was inserted.
	    ActivityDataCleaner cleaner = new ActivityDataCleaner(context, user);
	    cleaner.clean();
		return jsonObject.toString();
	}
	
	 /**
	  * Returns the default zone's current offset in hours, adding DST savings only while daylight
	  * time is in effect. For example, a raw offset of +1 h with 1 h of DST gives 2.0 in summer; a
	  * +5:30 zone gives 5.5.
	  */
	 public static float getTimeZone(){    
	        TimeZone tz = TimeZone.getDefault();  
	        float ret = 0f;  
	        float offsetHour = tz.getDSTSavings()/(1000.0f*60.0f*60.0f);
	        Date date = new Date();  
	        boolean isSummerTime = tz.inDaylightTime(date); 
	        if(isSummerTime){
		        ret = offsetHour + tz.getRawOffset()/(1000.0f*60.0f*60.0f);
	        }else{
	        	ret = tz.getRawOffset()/(1000.0f*60.0f*60.0f);
	        }
	        return ret;    
	    } 
	
	/**
	 * Holds a single observer; a later call replaces the earlier one. Reply callbacks use it
	 * without a null check, so set it before any reply can arrive.
	 */
	public void addObserver(BrivazaAM3SObserver observer){
		this.observer = observer;
	}
	
	/**
	 * Asks the device for one alarm; the reply comes back through getAlarmInfo.
	 */
	public void checkAlarmClock(int id){
		if(isAuthenticated){
			lcbtCommand.sendGetAlarmInfo(id);
		}else{
			return ;
		}
	}
	
	public void checkUserInfo(){
		if(isAuthenticated){
			lcbtCommand.sendGetUserInfo();
		}else{
			return ;
		}
	}
	
	/**
	 * Only stores the context and account and starts the login runnable; it returns before
	 * authentication finishes.
	 */
	public void connect(Context context,String account,String uuid,String regcode) {
		this.context = context;
		this.user = account;
	    new Thread(new LoginRunnableS(this,uuid, regcode)).start();
	}
	
	/**
	 * Sends the bytes as they are, with no isAuthenticated check.
	 */
	public void deciphering(byte[] data){
		lcbtCommand.sendRawData(data);
	}
	
	public void deleteAlarmClock(int id){
		if(isAuthenticated){
			lcbtCommand.sendDeleteAlarm(id);
		}else{
			return ;
		}
	}

	public void deleteAlarmOK(){
		observer.msgDeleteAlarmClock_AM3s(true);
	}
	
	@Override
	public void disconnect() {
		this.iLPCBTService.disconnect(mDevice);
	}
	
	@Override
	public void discoverService() {
		this.iLPCBTService.discoverService();
	}
	
	public void endActivityDatas(){
		// The stage-report request is sent before any buffered packet is parsed.
		lcbtCommand.sendGetStageReport();
		// Each buffered packet is parsed on its own thread, one after the other, since each
		// continues from the last one's saved values. The list is then emptied.
		Iterator iterator = this.movementData.iterator();
        while (iterator.hasNext()) {
            byte[]datas = (byte[]) iterator.next();
            ActivityDataThreadS mdpt = new ActivityDataThreadS(this,datas);
            mdpt.start();
            AM3Control.join(mdpt);
        }
        this.movementData.clear();
	}
	
	public void endSleepDatas(){
		// Same pattern as endActivityDatas: each sleep packet thread is joined before the next
		// starts, and the buffer is then emptied.
		lcbtCommand.sendStopSleep();
		
		Iterator iterator = this.sleepData.iterator();
        while (iterator.hasNext()) {
            byte[]datas = (byte[]) iterator.next();
            SleepDataThreadS mdpt = new SleepDataThreadS(this,datas);
            mdpt.start();
            AM3Control.join(mdpt);
        }
        this.sleepData.clear();
	}
	
	public void factoryOK(boolean isSuccess){
		observer.msgReset_AM3s(isSuccess);
	}
	
	/**
	 * The parse inserts database rows and runs the cleaner on the calling thread before the
	 * observer is notified.
	 */
	public void getAM3SStageReportDatas(byte []datas){
		observer.msgStageReportData_AM3s(parseStageReportData(datas));
	}

	/**
	 * Stores the array reference itself; nothing is parsed until endActivityDatas.
	 */
	public void getActivityDatas(byte[]datas){
		this.movementData.add(datas);
	}
	
	public void getActivityRemind(){
		if(isAuthenticated){
			this.lcbtCommand.sendGetRemindInfo();
		}else{
			return ;
		}
	}
	
	public void getAlarmClockNum(){
		if(isAuthenticated){
			lcbtCommand.sendGetAlarmNumber();
		}else{
			return ;
		}
	}
	
	/**
	 * Bytes 2 to 5 are id, hour, minute and repeat flag; repeat and open are true only when the
	 * byte is exactly 1. The week string takes bits 7 down to 1 of byte 6 and drops bit 0, so 0xA0
	 * gives "1010000".
	 */
	public void getAlarmInfo(byte data[]){
		int id = data[2]&0xFF;
		int hour = data[3]&0xFF;
		int min = data[4]&0xFF;
		boolean isRepeat = data[5]==1?true:false;
		String week = "";
		for (int j = 0; j < 7; j++){
			if (j == 0) {
				week = week + ((data[6] & 0x80) >> 7);
			}
			if (j == 1) {
				week = week + ((data[6] & 0x40) >> 6);
			}
			if (j == 2) {
				week = week + ((data[6] & 0x20) >> 5);
			}
			if (j == 3) {
				week = week + ((data[6] & 0x10) >> 4);
			}
			if (j == 4) {
				week = week + ((data[6] & 0x08) >> 3);
			}
			if (j == 5) {
				week = week + ((data[6] & 0x04) >> 2);
			}
			if (j == 6) {
				week = week + ((data[6] & 0x02) >> 1);
			}
		}
		boolean isOpen = data[7]==1?true:false;
		observer.msgAlarmInfo_AM3s(buildAlarmJson(id, hour, min, isRepeat, week, isOpen));
	}
	
	/**
	 * The count comes from byte 2 and ids from bytes 3 to 5. With a count above 3, the extra array
	 * slots stay 0; with a count of 0, the array is empty.
	 */
	public void getAlarmNumber(byte [] data){
		int id[] = new int[data[2]&0xFF];
		for(int a = 0;a < (data[2]&0xFF);a++){
			if(a == 0){
				id[a] = data[3]&0xFF;
			}
			if(a == 1){
				id[a] = data[4]&0xFF;
			}
			if(a == 2){
				id[a] = data[5]&0xFF;
			}
		}
		observer.msgAlarmId_AM3s(id);
	}
	
	@Override
	public DeviceInfo getIDPS() {
		return this.iLPCBTService.getiDPS();
	}

	@Override
	public CommandFrame getLcbtCommand() {
		return this.lcbtCommand;
	}
	
	public void gethour(int hour){}
	
	/**
	 * Steps and calories are big-endian 16-bit values. A share of the stored daily BMR for the
	 * seconds elapsed today is added to calories. For example, a BMR of 1728 is 0.02 per second,
	 * so at 12:00:00 (43200 s) 864 is added. With no stored BMR, the value is 0 and nothing is
	 * added.
	 */
	public void getRealTimeDatas(byte[] data){
        int steps = (data[0]&0xFF)*256 + (data[1]&0xFF);
        int calorie = (data[2]&0xFF)*256 + (data[3]&0xFF);
        int h ,m,s;
        long currTime =System.currentTimeMillis()/1000;
        String time = TS2String(currTime);
        h = Integer.parseInt(time.split(" ")[1].split(":")[0]);
        m = Integer.parseInt(time.split(" ")[1].split(":")[1]);
        s = Integer.parseInt(time.split(" ")[1].split(":")[2]);
        int bmrValue = (context.getSharedPreferences("BMR", 0).getInt(user, 0));
        float secondBmr = bmrValue/86400.0f;
        float tempBmr = secondBmr*(h*60*60+m*60+s);
        calorie +=(int)tempBmr;
        observer.msgRealData_AM3s(buildStepsJson(steps,calorie));
	}
	
	/**
	 * Byte 2 is the hour, byte 3 the minute, and the open flag is true only when byte 4 is 1.
	 */
	public void getRemindInfo(byte [] data){
		int hour = data[2]&0xFF;
		int min = data[3]&0xFF;
		boolean isOpen = data[4]==1?true:false;
		observer.msgRemindInfo_AM3s(buildRemindJson(hour, min, isOpen));
	}
	
	public void getSleepDatas(){
		
	}

	/**
	 * Buffers the packet for endSleepDatas; nothing is parsed here.
	 */
	public void getSleepDatas(byte[]datas){
		this.sleepData.add(datas);
	}
	
	public void getStateInfo(byte[] data){
		observer.msgStateInfo_AM3s(buildStateJson(data));
	}
	
	
	@Override
	public String get_ACCESSORY_MANUFA() {
		// This and the following getters return 128-bit forms of 16-bit UUIDs in the standard
		// Bluetooth base UUID, except ff01 and ff02 and the three array getters.
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "0000ff02-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * 0x180A is the standard Device Information service; the manufacturer, model, serial and
	 * version characteristics above are read from it.
	 */
	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * The client characteristic configuration descriptor, which is written to enable
	 * notifications.
	 */
	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		// Each of the three array getters returns two candidate UUIDs.
		return new String[] { "7365642E-6A69-7561-6E2E-414D56313100",
				"7365642e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[] { "636f6d2e-6a69-7561-6e2e-414d56313100",
				"636f6d2e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "7265632e-6a69-7561-6e2e-414d56313100",
				"7265632e-6a69-7561-6e2e-414d56313000" };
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
	public String get_PROTOCOL_STRING() {
		return "0000ff01-0000-1000-8000-00805f9b34fb";
	}
	
	public int getUserId(){
		return userId;
	}
	
	
	public void getUserId_AM3S(int userId){
		observer.msgUserId_AM3s(userId);
	}
	
	public void getUserInfo(byte[] data){
		observer.msgUserinfo_AM3s(buildUserInfoJson(data));
	}
	
	/**
	 * Reports a successful connection for this device to the listener given at construction.
	 */
	public void idenOk() {
        bleCallback.onConnected(true, mDevice);
    }

	@Override
	public void identification() {
		this.lcbtCommand.sendSyncRequest();
	}

	public void lastActivityDatas(){
		lcbtCommand.sendActivityRequestRepeat();
	}
	
	public void lastSleepDatas(){
		lcbtCommand.sendSleepRequest();
	}
	
	public void queryAMState(){
		if(isAuthenticated){
			lcbtCommand.sendGetSleepInfo();
		}else{
			return ;
		}
	}

	int queryDataCode;
	private int olddata_code = -1;
	/**
	 * Builds a 16-bit code with byte 1 as the high byte. UpGradeThreadS starts only when the code
	 * differs from the previous call's. The first call always starts it, since -1 is outside 0 to
	 * 65535.
	 */
	public void queryData(byte[] datas){
		queryDataCode = (datas[1] & 0xFF) * 256 + (datas[0] & 0xFF);
        if (olddata_code != queryDataCode) {
            UpGradeThreadS qdt = new UpGradeThreadS(this);
            qdt.start();
        }
        olddata_code = queryDataCode;
	}
	
	public void queryDeviceinformation(){
        this.deviceInformation = this.iLPCBTService.getiDPS().getFirmwareVersion();
    }

	@Override
	public void queryInformation() {
		this.lcbtCommand.buildPingCommand();
	}

	/**
	 * Saves the two header bytes before startUpdate, because readyUpdate later copies them into
	 * the frame.
	 */
	@Override
	public void queryInformation(byte[] data) {
		this.updateHeader[0] = data[0];
        this.updateHeader[1] = data[1];
        this.startUpdate();
	}
	
	public void queryUserID(){
		if(isAuthenticated){
			lcbtCommand.sendGetUserId();
		}else{
			return ;
		}
	}
	
	public void queryhour(){
		lcbtCommand.sendIdentify();
	}
	
	@Override
	public void readyUpdate() {
        byte[] sendData = new byte[informations.size()];
        for (int i = 0; i < sendData.length; i++) {
            sendData[i] = (Byte) informations.get(i);
        }
        sendData[0] = this.updateHeader[0];
        sendData[1] = this.updateHeader[1];
        this.lcbtCommand.wrapFrame(sendData);
	}
	
	public void reset(int code){
		// VerifyUploadThread is started before the factory-reset command is sent; the result
		// arrives through factoryOK.
		if(isAuthenticated){
			VerifyUploadThread rt = new VerifyUploadThread(this);
			rt.start();
			this.lcbtCommand.sendFactoryReset(code);
		}else{
			return;
		}
	}
	
	public void sendRandom(){
		// Only starts VerifyLoginThread; sendRandomOK reports the result.
		if(isAuthenticated){
			VerifyLoginThread srt = new VerifyLoginThread(this);
	        srt.start();
		}else{
			return ;
		}
    }
	
	public void sendRandomOK(){
		observer.msgRandom_AM3s(true);
	}
	
	public void setActivityRemind(int hour,int min,boolean isOpen){
		if(isAuthenticated){
			lcbtCommand.sendRemind(hour,min,isOpen);
		}else{
			return ;
		}
	}
	
	public void setAlarmClock(int id,int hour,int min,boolean isRepeat,int[] isWeek,boolean isOpen){
		if(isAuthenticated){
			// isWeek is passed to the protocol unchanged; the reply arrives through setAlarmOK.
			lcbtCommand.sendModeSettings(id, hour, min, isRepeat, isWeek, isOpen);
		}else{
			return ;
		}
	}
	
	public void setAlarmOK(){
		observer.msgSetAlarmClock_AM3s(true);
	}
	
	public void setFlyMode(){
		if(isAuthenticated){
			// Always sends mode value 2.
			lcbtCommand.sendSetFlyMode(2);
		}else{
			return ;
		}
	}
	
	public void setFlyModeOK(){
		observer.msgMode_AM3s(true);
	}
	
	public void setHour(int h){
		if(isAuthenticated){
			lcbtCommand.sendSetHour(h);
		}else{
			return ;
		}
	}
	
	public void setHourOK(){
		observer.msgSetHour_AM3s(true);
	}
	
	public void setRemindOK(){
		observer.msgSetRemind_AM3s(true);
	}
	
	public void setUser(int id,int type){
		if(isAuthenticated){
			// Combines the six digits in decimal, so [1,2,3,4,5,6] gives 123456. On a mismatch it
			// reports false and sends nothing.
			if(id != userIdArray[0]*100000 + userIdArray[1] * 10000 + userIdArray[2] * 1000 + userIdArray[3] * 100 + userIdArray[4] * 10 + userIdArray[5]){
				observer.msgSetUserId_AM3s(false);
				return ;
			}
			lcbtCommand.sendSetUserId(type);
		}else{
			return ;
		}
	}
	
	public void setUserInfo(int age,int height,float weight,int gender,int unit,int step,int kal){
		if(isAuthenticated){
			// Stride is two thirds of the height. For a height of 170: stride is 113.33, stride/7
			// is 16.19, calorieLength is 153.81, and outDoorWalkLength becomes 76. For a step of
			// 10000, runLegs is 5000 and walkLegs is 2500.
			double stride = 0.6666666666666666D * height;
			double calorieLength = height - stride / 7;
	        int outDoorWalkLength = (int) (calorieLength / 2);
	        int runLegs = step / 2;
	        int walkLegs = step / 4;
			lcbtCommand.sendAlarmSettings(age, outDoorWalkLength, height, gender, weight, unit, step, runLegs, walkLegs);
			// Blocks the calling thread for 300 ms between the two commands.
			SystemClock.sleep(300L);
			double bmr = 0;
	        // Gender 1 and 0 use different formulas; any other gender leaves bmr at 0. For
	        // example, gender 1, weight 70, height 170, age 30 gives 1671.672.
	        if (gender == 1) {//男
	            bmr = 88.362D + (13.397D * weight + 4.799D * height - 5.677D * age);
	        }else if (gender == 0) {//女
	            bmr = 447.593D + (9.247D * weight + 3.098D * height - 4.33D * age);
	        }
	        // kal 1, 2 and 3 scale the value by 1, 1.05 and 1.1; other values leave it unscaled.
	        // With kal 2, the example becomes 1755.2556.
	        if(kal == 1)
	        	bmr=bmr*1;
	        if(kal == 2)
	        	bmr=bmr*1.05D;
	        if(kal == 3)
	        	bmr=bmr*1.1D;
	        if (bmr < 0.0D)
	        	bmr*=-1D;
			BigDecimal b = new BigDecimal(bmr);
			// Rounding mode 4 is half-up, so 1755.2556 becomes 1755. The result is sent to the
			// device and stored under the account in the "BMR" preferences for getRealTimeDatas.
			bmr = b.setScale(0, 4).doubleValue();
			int bmr_value = (int)bmr;
			lcbtCommand.sendSetUserInfo(bmr_value);
			SharedPreferences.Editor editor = context.getSharedPreferences("BMR", 0).edit();
			editor.putInt(user, bmr_value);
			editor.commit();
		}else{
			return ;
		}
	}
	
	public void setUserInfoOK(){
		observer.msgSetUserInfo_AM3s(true);
	}
	
	public void setUserOK(){
		observer.msgSetUserId_AM3s(true);
	}
	
	public void startActivityDatas(){
		// Starts an activity transfer; packets then arrive through getActivityDatas until
		// endActivityDatas is called.
		lcbtCommand.sendActivityRequest();
	}
	
	public void startSleepDatas(){
		// Starts a sleep transfer; packets then arrive through getSleepDatas until endSleepDatas
		// is called.
		lcbtCommand.sendStartSleep();
	}
	
	@Override
	public void startUpdate() {
		// Sends the protocol's query command; queryInformation(byte[]) calls this after saving the
		// header.
		this.lcbtCommand.buildQueryCommand();
	}
	
	@Override
	public void stopUpdate() {
		// Sends the protocol's sync command.
		this.lcbtCommand.buildSyncCommand();
	}
	
	public void syncActivityData(){
		if(isAuthenticated){
			// Sends the protocol's get-mode command.
			lcbtCommand.sendGetMode();
		}else{
			return ;
		}
	}

	public void syncRealData(){
		if(isAuthenticated){
			lcbtCommand.sendGetRealData();
		}else{
			return ;
		}
	}
	
	public void syncSleepData(){
		if(isAuthenticated){
			// Sends the protocol's get-stage-data command.
			lcbtCommand.sendGetStageData();
		}else{
			return ;
		}
	}

	public void syncStageReportData(){
		if(isAuthenticated){
			// Sends the protocol's reset command; the stage report comes back through
			// getAM3SStageReportDatas.
			lcbtCommand.sendReset();
		}else{
			return ;
		}
	}
	
	//同步时间
	public void syncTime(){
		// Calendar fields 1, 2, 5, 7, 11, 12 and 13 are year, zero-based month, day of month, day
		// of week (Sunday is 1), hour of day, minute and second. The year is sent as an offset
		// from 2000, with the weekday last. This method has no isAuthenticated check.
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        int year = calendar.get(1) - 2000;
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        int week = calendar.get(7);
        int hour = calendar.get(11);
        int minutes = calendar.get(12);
        int seconds = calendar.get(13);
        lcbtCommand.sendAlarmClock(year, month, day, hour, minutes, seconds, week);
	}

	@Override
	public void upDateReturn() {
    	// Sends the protocol's reset command.
    	this.lcbtCommand.buildResetCommand();
	}
}
