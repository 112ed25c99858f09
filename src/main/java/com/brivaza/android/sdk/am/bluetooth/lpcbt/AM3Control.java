/*
 * Drives one activity-monitor device over Bluetooth. Public request methods build frames through
 * an LpcbtCommand bound to this object, and the byte[] handlers here decode the device's replies
 * into JSON strings or flags for the BrivazaAM3Observer. connect stores the context and device ID,
 * then runs LoginRunnable on a new thread. verifyUser authenticates and, on success, sets
 * identified and sends the phone's clock to the device. Most request methods return silently until
 * identified is true, and sleep and activity records are buffered as raw frames and parsed one at
 * a time when the transfer ends.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.CommandFrame;
import com.brivaza.android.sdk.ble.manager.ConnectionListener;
import com.brivaza.android.sdk.ble.manager.DeviceInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.common.UserDataSync;
import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3Control extends BaseLpcbtDevice implements LPCBTDevice {
	
	/**
	 * Builds and sends outgoing frames. It is created in the three-argument constructor with this
	 * object as its callback, so it stays null after the no-argument constructor.
	 */
	private LpcbtCommand lcbtCommand;
    // 通信管理器
    private AMCommManager commManager = AMCommManager.getInstance();
    
    Context context;
	String deviceId;
    BrivazaAM3Observer observer;

    /**
     * Set true by verifyUser and back to false by markIdentifyDone.
     */
    boolean identifying = false;// 识别情况
    /**
     * Gates the request methods. It is set by verifyUser on results 1 to 3 and by markIdentified,
     * and nothing in this class sets it back to false.
     */
    boolean identified = false;// 识别情况

	// 手机用户ID
	public static int userId=0;

    private ConnectionListener deviceManager;
    private LPCBTService service;
    private BluetoothDevice device;
    private String deviceInformation;

    /**
     * Leaves lcbtCommand, service and device null, so methods that use them need the
     * three-argument constructor.
     */
    public AM3Control() {
    }
    /**
     * 构造器
     */
    public AM3Control(ConnectionListener deviceManager, final LPCBTService service, BluetoothDevice device) {
        this.deviceManager = deviceManager;
        this.service = service;
        this.device = device;

        lcbtCommand = new LpcbtCommand(service, device, this);
    }

    /**
     * Wraps one alarm as a single-element array under "alarmInfo", with every value stored as a
     * string. If a put fails, the exception is printed and whatever was built so far is returned.
     */
    private static String buildAlarmJson(int id,int hour,int min,boolean isRepeat,String week, boolean isOpen){

        JSONArray array = new JSONArray();
        JSONObject outObj = new JSONObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id+"");
            obj.put("hour", hour+"");
            obj.put("min", min+"");
            obj.put("isRepeat", isRepeat+"");
            obj.put("week", week+"");
            obj.put("isOpen", isOpen+"");
            array.put(obj);
            outObj.putOpt("alarmInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj.toString();
    }
    /**
     * Same shape as buildAlarmJson and under the same "alarmInfo" key, but with only hour, min and
     * isOpen.
     */
    private static String buildRemindJson(int hour,int min, boolean isOpen){
    	JSONArray array = new JSONArray();
        JSONObject outObj = new JSONObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("hour", hour+"");
            obj.put("min", min+"");
            obj.put("isOpen", isOpen+"");
            array.put(obj);
            outObj.putOpt("alarmInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj.toString();
    }


    /**
     * Decodes a user-info frame: age at byte 2, height at 4, gender at 5, weight as byte 6 then a
     * dot then byte 7, unit at 8, and target as a big-endian 16-bit value at 9 and 10; byte 3 is
     * not read. Bytes 6 and 7 of 70 and 5 give "70.5", and 0x27, 0x10 at 9 and 10 give 10000. The
     * buffer needs at least 11 bytes.
     */
    private static String buildUserInfoJson(byte[] buffer){
        JSONArray array = new JSONArray();
        JSONObject outObj = new JSONObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("age", (buffer[2]&0xff)+"");
            obj.put("height", (buffer[4]&0xff)+"");
            obj.put("gender", (buffer[5]&0xff)+"");
            obj.put("weight", (buffer[6]&0xff)+"."+(buffer[7]&0xff)+"");
            obj.put("unit", (buffer[8]&0xff)+"");
            obj.put("target", ((buffer[9]&0xff)*256+(buffer[10]&0xff))+"");
            array.put(obj);
            outObj.putOpt("userInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj.toString();

    }

    /**
     * State comes from byte 0, and battery from byte 1 with a "0" appended to its text, so a
     * battery byte of 8 reports "80".
     */
    private static  String buildStateJson(byte[] buffer){
        JSONArray array = new JSONArray();
        JSONObject outObj = new JSONObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("state", (buffer[0]&0xff)+"");
            obj.put("battery", (buffer[1]&0xff)+""+"0");
            array.put(obj);
            outObj.putOpt("stateInfo", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj.toString();
    }
    /**
     * Wraps real-time steps and calorie under "realData" for msgRealData_AM3.
     */
    private static String buildStepsJson(int steps,int calorie){
        JSONArray array = new JSONArray();
        JSONObject outObj = new JSONObject();

        JSONObject obj = new JSONObject();
        try {
            obj.put("steps", steps+"");
            obj.put("calorie", calorie+"");
            array.put(obj);
            outObj.putOpt("realData", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outObj.toString();
    }

	/**
	 * 联网认证，根据返回码通知APP用户状态
	 */
	static void verifyUser(AM3Control control, String openID, String token) {
		control.identifying = true;
		String[] scopes = {"OpenApiActivity", "OpenApiSleep"};
		String deviceId = control.deviceId;
		// Result 33 goes to AuthDialogThread. Results 1, 2 and 3 store IsIdentifedOpenApiActivity
		// as true in the "noNetWorkTime" preferences, set identified, send the current time and
		// report the code, and 2 also runs UserDataSync for this device. Results 4 to 8 only
		// report the code. Any other value does nothing, leaving identifying true.
		int result = ApiClient.authenticate(control.context, scopes, openID, token, deviceId);
		// Reads user_ID from this device's "<deviceId>userinfo" preferences into the static
		// userId, giving 0 when absent.
		userId = control.context.getSharedPreferences(control.deviceId + "userinfo", 0).getInt("user_ID", 0);
		if (result != 33) {
			switch (result) {
				case 1: {
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + scopes[0], true);
					editor.commit();
					control.identified = true;
					control.sendCurrentTime();
					control.observer.msgUserStatus_AM3(1);
					return;
				}
				case 2: {
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + scopes[0], true);
					editor.commit();
					new UserDataSync(control.context, deviceId).sync();
					control.identified = true;
					control.sendCurrentTime();
					control.observer.msgUserStatus_AM3(2);
					return;
				}
				case 3: {
					SharedPreferences.Editor editor = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
					editor.putBoolean("IsIdentifed" + scopes[0], true);
					editor.commit();
					control.identified = true;
					control.sendCurrentTime();
					control.observer.msgUserStatus_AM3(3);
					return;
				}
				case 4:
					control.observer.msgUserStatus_AM3(4);
					return;
				case 5:
					control.observer.msgUserStatus_AM3(5);
					return;
				case 6:
					control.observer.msgUserStatus_AM3(6);
					return;
				case 7:
					control.observer.msgUserStatus_AM3(7);
					return;
				case 8:
					control.observer.msgUserStatus_AM3(8);
					return;
				default:
					break;
			}
		} else {
			// 返回码33时另起线程处理
			new AuthDialogThread(control, control.context, openID, token).start();
		}
	}

	// 置为已识别状态
	static void markIdentified(AM3Control control, boolean identified) {
		control.identified = true;
	}

	// 结束识别过程
	static void markIdentifyDone(AM3Control control, boolean identifying) {
		control.identifying = false;
	}

	@Override
	public void upDateReturn() {
		lcbtCommand.buildResetCommand();
	}

	@Override
	public void identification() {
		lcbtCommand.sendIdentify();
	}
	
	@Override
	public void queryInformation() {
		lcbtCommand.buildPingCommand();
	}
	
	/**
	 * Caches the firmware version from the service's device info in deviceInformation.
	 */
	public void queryDeviceinformation() {
		//调用BLEDevice的API接口获取设备数据
		deviceInformation = service.getiDPS().getFirmwareVersion();
    }

	public void upReturn(byte[] buffer) {
    }
	
	@Override
	public void readyUpdate() {
		// Copies the inherited informations list into a byte array and overwrites its first two
		// bytes with the state bytes saved by queryInformation(byte[]), so that call must come
		// first. The list needs at least two entries, or the writes throw
		// ArrayIndexOutOfBoundsException.
		byte[] src = new byte[informations.size()];
		for(int i=0; i<src.length; i++) {
			src[i] = (Byte) informations.get(i);
		}
		src[0] = stateBytes[0];
		src[1] = stateBytes[1];
		
		lcbtCommand.wrapFrame(src);
	}
	
	public void queryData(byte[] buffer) {
        // Little-endian 16-bit value: bytes 0x10 and 0x27 give 0x2710, which is 10000. An
        // UpGradeThread starts only when the value differs from the previous one; lastQueryValue
        // starts at -1, so the first frame always starts one.
        queryValue = (buffer[1]&0xff)*256+(buffer[0]&0xff);
		if(lastQueryValue != queryValue) {
			new UpGradeThread(this).start();
			lastQueryValue = queryValue;
		}
    }
	
	@Override
	public void startUpdate() {
		lcbtCommand.buildQueryCommand();
	}
	
	@Override
	public void stopUpdate() {
		lcbtCommand.buildSyncCommand();
	}
	
	public void deciphering(byte[] buffer) {
		lcbtCommand.sendIdentifyResponse(buffer);
    }

	
	/**
	 * Only one observer is held, and a second call replaces the first. The result callbacks
	 * dereference it, so it must be set before any reply arrives or they throw
	 * NullPointerException.
	 */
	public void addObserver(BrivazaAM3Observer observer) {
		this.observer = observer;
    }


	/**
	 * Tells the connection listener that this object's BluetoothDevice is connected.
	 */
	public void idenOk() {
        deviceManager.onConnected(true, device);
	}

    @Override
    public String get_BLE_IDPS() {
        return "0000180a-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String get_PROTOCOL_STRING() {
        return "00002a30-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String[] get_COMM_SERVICE() {
        // The comm service, transmit and receive getters each return two UUID strings in a new
        // array per call.
        return new String[]{"0000180d-0000-1000-8000-00805f9b34fb", "636f6d2e-6a69-7561-6e2e-414d56313000"};
    }

    @Override
    public String[] get_COMM_TRANSMIT() {
        return new String[]{"00002a39-0000-1000-8000-00805f9b34fb", "7265632e-6a69-7561-6e2e-414d56313000"};
    }

    @Override
    public String[] get_COMM_RECEIVE() {
        return new String[]{"00002a37-0000-1000-8000-00805f9b34fb", "7365642e-6a69-7561-6e2e-414d56313000"};
    }

    @Override
    public String get_CLIENT_CHARACTERISTIC_CONFIG() {
        return "00002902-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String get_ACCESSORY_NAME() {
        return "00002a31-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String get_HARDWARE_VERSION() {
        return "00002a27-0000-1000-8000-00805f9b34fb";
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
    public String get_ACCESSORY_MANUFA() {
        return "00002a29-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String get_ACCESSORY_MODEL() {
        return "00002a24-0000-1000-8000-00805f9b34fb";
    }
    
    /**
     * Two bytes taken from queryInformation(byte[]) and written over the start of the frame in
     * readyUpdate.
     */
    protected byte[] stateBytes = new byte[2];
    //发送对时请求
    void sendCurrentTime(){
		// Uses local time in the default zone. Year is sent as its value minus 2000, month is
		// moved from Calendar's 0-based value to 1 to 12, and week is Calendar.DAY_OF_WEEK, 1 for
		// Sunday through 7 for Saturday, passed last.
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		int year = cal.get(Calendar.YEAR)-2000;
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DATE);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int seconds = cal.get(Calendar.SECOND);
		
		lcbtCommand.sendUserSetting(year,month,day,hour,minute,seconds,week);
    }

	@Override
	public void queryInformation(byte[] in) {
        // Saves the first two bytes before asking for the update, so readyUpdate can later splice
        // them into the frame.
        stateBytes[0] = in[0];
        stateBytes[1] = in[1];
		
        startUpdate();
	}
	
	@Override
	public CommandFrame getLcbtCommand() {
		return lcbtCommand;
	}
	
	/**
	 * 连网接口
	 */
	public void connect(Context context, String deviceId, String openID, String token){
		// verifyUser and setUserInfo read context and deviceId, so they must be set here first.
		// Login runs on its own thread, so this call returns at once.
		this.context = context;
		this.deviceId = deviceId;

		Thread syncThread = new Thread(new LoginRunnable(this, openID, token));
		syncThread.start();
	}

	public void queryAMState(){
		if(!identified){
			return;
		}
		lcbtCommand.sendRestart();
	}
	
    int queryValue=0;
    private int lastQueryValue=-1;

	public void factoryOK(boolean isSuccess) {
		observer.msgReset_AM3(isSuccess);
	}
	/*同步数据*/
	public void syncActivityData() {
		if(!identified)
			return;
		lcbtCommand.sendStartSync();
	}
	public void syncRealData() {
		if(!identified)
			return;
		lcbtCommand.sendRealTimeStart();
	}
	public void getActivityRemind() {
		if(!identified)
			return;
		lcbtCommand.sendGetRemind();
	}
	public void getAlarmClockNum() {
		if(!identified)
			return;
		lcbtCommand.sendGetAlarmNumber();
	}

	public void setAlarmClock(int id, int hour, int min, boolean isRepeat, int[] week,boolean isOpen) {
		if(!identified)
			return;
		lcbtCommand.sendAlarm(id,hour,min,isRepeat,week,isOpen);
	}
	public void checkAlarmClock(int id) {
		if(!identified)
			return;
		lcbtCommand.sendAlarmQuery(id);
	}
	public void getUserInfo()  {
		if(!identified)
			return;
		lcbtCommand.sendGetUserInfo();
	}

	public void setUserInfo(int age,int height, float weight, int sex, int unit, int deadline,int grade) {
		if(!identified)
			return;

        // Sends the profile first, waits 300 ms, then sends the computed BMR, so the two frames go
        // out in that order.
        double BMR = 0;
        double tempHeight=height;
        double tempWeight=weight;
        double tempAge=age;

        // Half and a quarter of the deadline by integer division: 10000 gives 5000 and 2500.
        int keepDeadLine = deadline/2;
        int abComEnddeadLine = deadline/4;

        // Step length from height: for 175 the inner term is (2/3 × 175)/7 ≈ 16.67, so (175 −
        // 16.67)/2 ≈ 79.2, which truncates to 79.
        int wl = (int) ((tempHeight-(2.0/3*tempHeight)/7)/2);//步子长度

        lcbtCommand.sendUserProfile(age, wl, height, sex, weight, unit,  deadline,  keepDeadLine,  abComEnddeadLine);
    	SystemClock.sleep(300);
    	
        // Sex 1 and 0 pick the two formulas, and any other value leaves BMR at 0. Sex 1 with
        // weight 70, height 175 and age 30 gives 88.362 + 937.79 + 839.825 − 170.31 = 1695.667.
        if(sex==1){//男
            BMR=88.362+(13.397*tempWeight+4.799*tempHeight-5.677*tempAge);
        }else if(sex==0){//女
            BMR=447.593+(9.247* tempWeight+3.098*tempHeight-4.33*tempAge);
        }
        // Grades 1 to 3 scale BMR by 1, 1.05 and 1.1, and other grades leave it unscaled. Grade 2
        // turns 1695.667 into 1780.45.
        switch (grade){
            case 1:
                BMR=BMR*1;
                break;
            case 2:
                BMR=BMR*1.05;
                break;
            case 3:
                BMR=BMR*1.1;
                break;
        }

        if(BMR<0){
            BMR=BMR*-1;
        }

        // Rounds half up to a whole number, so 1780.45 becomes 1780. That value is sent to the
        // device and stored under deviceId in the "BMR" preferences, where getRealTimeDatas reads
        // it.
        int BMRInt  = (new BigDecimal(BMR)).setScale(0,   BigDecimal.ROUND_HALF_UP).intValue();
    	lcbtCommand.sendUserInfoSet(BMRInt);

        SharedPreferences preferences = context.getSharedPreferences("BMR", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(deviceId, BMRInt);
        editor.commit();
	}
	public void setUserIdOK(){
		observer.msgSetUserId_AM3(true);
	}
	public void setUserInfoOK(){
		observer.msgSetUserInfo_AM3(true);
	}
	public void getUserID() {
		if(!identified)
			return;
		lcbtCommand.sendGetUserId();
	}
	/**
	 * Returns the static userId loaded from preferences, not the ID read back from the device;
	 * that one goes to msgUserId_AM3.
	 */
	public int getUserId() {
		return userId;
	}
	public void getUserId(byte[] buffer) {
	    // Big-endian 32-bit ID from bytes 2 to 5: 0x00, 0x01, 0x00, 0x02 gives 65538. A byte 2 of
	    // 0x80 or more makes the int sum wrap to a negative value.
	    int userID = 0;
	    userID += (buffer[2]&0xFF) * 256 * 256 * 256;
        userID += (buffer[3]&0xFF) * 256 * 256;
        userID += (buffer[4]&0xFF) * 256;
        userID += (buffer[5]&0xFF);
		observer.msgUserId_AM3(userID);
	}
	// 给设备设置用户
	public void setUser(int userID) {
		if(!identified)
			return;
		lcbtCommand.sendUserIdSet(userID);
	}

	public void syncSleepData() {
		if(!identified)
			return;
		lcbtCommand.sendFactoryTest();
	}
	
	public void reset(int i) {
		if(!identified)
			return;
		lcbtCommand.sendFactoryReset(i);
	}

	public void getSleepDatas(byte[] src) {
		sleepDatas.add(src);
	}
	public void getActivityDatas(byte[] src) {
		activityDatas.add(src);
	}
	@Override
	public void disconnect() {
		service.disconnect(device);
	}
	
	@Override
	public void discoverService() {
		service.discoverService();
	}
	@Override
	public DeviceInfo getIDPS() {
		return service.getiDPS();
	}
	@Override
	public BluetoothDevice getDevice() {
		return device;
	}
	
	/**
	 * Raw frames buffered by getSleepDatas and getActivityDatas until the matching end method
	 * parses and clears them.
	 */
	private List sleepDatas = new ArrayList();
	private List activityDatas = new ArrayList();
	public boolean isSyncActivityDatas = false;
	
	public void getRealTimeDatas(byte[] src) {
		// Steps and base calorie are big-endian 16-bit values from bytes 0 to 1 and 2 to 3.
		int steps = (src[0]&0xff)*256+(src[1]&0xff);
		
        int calorieBase = (src[2]&0xff)*256+(src[3]&0xff);
        int calorieMore = 0;
        long currentMillis = System.currentTimeMillis();
        currentMillis = currentMillis/1000;
        String currentTime = TS2String(currentMillis);
        
        // Hour, minute and second are parsed back out of the formatted local time string.
        int h = Integer.parseInt(currentTime.split(" ")[1].split(":")[0]);
        int m = Integer.parseInt(currentTime.split(" ")[1].split(":")[1]);
        int s = Integer.parseInt(currentTime.split(" ")[1].split(":")[2]);
        int bmr = context.getSharedPreferences("BMR", 0).getInt(deviceId, 0);
        // Adds the share of the stored BMR for the time elapsed today: a BMR of 1780 at 12:00:00
        // adds 1780/86400 × 43200 = 890. With no BMR stored, the extra is 0.
        calorieMore = (int) ((float)bmr/(24*60*60)*(h*60*60+m*60+s));

        int allCalorie = calorieMore+calorieBase;

        int totalSteps = steps;
        observer.msgRealData_AM3(buildStepsJson(totalSteps,allCalorie));
        
	}

	public void setAlarmOK(){

		observer.msgSetAlarmClock_AM3(true);
	}
	public void deleteAlarmOK() {
		observer.msgDeleteAlarmClock_AM3(true);
	}
	// 删除指定ID的闹钟
	public void deleteAlarmClock(int id) {
		if(!identified)
			return;
		lcbtCommand.sendDeleteAlarm(id);
	}

	public void getAlarmNumber(byte[] src) {
		// The count is at byte 2 and the alarm IDs at bytes 3 to 5, so a count of 2 with 5 and 7
		// gives [5, 7]. Only the first three positions are filled, so any beyond that stay 0.
		int num = src[2]&0xFF;
		int[] ids = new int[num];
		for(int i=0; i<num; i++) {
			if(i == 0) {
				ids[i] = src[3]&0xFF;
			}
			if(i == 1) {
				ids[i] = src[4]&0xFF;
			}
			if(i == 2) {
				ids[i] = src[5]&0xFF;
			}
		}
		observer.msgAlarmId_AM3(ids);
	}

	public void startActivityDatas() {
		lcbtCommand.sendActivityRequest();
	}

	public void lastActivityDatas() {
		lcbtCommand.sendActivityRetry();
	}

	public void endActivityDatas() {
		// Acknowledges the end, then parses each buffered record in turn, each continuing from the
		// last record's saved values, and empties the list.
		lcbtCommand.sendActivityEnd();
		for(Object obj : activityDatas) {
			Thread t = new ActivityDataThread(this, (byte[]) obj);
			t.start();
			join(t);
		}
		activityDatas.clear();
	}

	public void startSleepDatas() {
		lcbtCommand.sendSleepRequest();
	}

	public void lastSleepDatas() {
		lcbtCommand.sendSleepRetry();
	}

	public void getAlarmInfo(byte[] alarming) {
		// Fields come from bytes 2 to 7; repeat and open are true only when their byte equals 1.
		int id = alarming[2]&0xff;
		int hour = alarming[3]&0xff;
		int min = alarming[4]&0xff;
		boolean isRepeat = alarming[5]==0x01?true:false;
		String week ="";
		// Builds a 7-character week string from bits 7 down to 1 of byte 6, most significant
		// first; bit 0 is not read. A byte of 0xC0 gives "1100000".
		for(int i=0;i<7;i++){
            if (i==0){
                week+=((alarming[6]&0x80)>>7);
            }
            if (i==1){
                week+=((alarming[6]&0x40)>>6);
            }
            if (i==2){
                week+=((alarming[6]&0x20)>>5);
            }
            if (i==3){
                week+=((alarming[6]&0x10)>>4);
            }
            if (i==4){
                week+=((alarming[6]&0x08)>>3);
            }
            if (i==5){
                week+=((alarming[6]&0x04)>>2);
            }
            if (i==6){
                week+=((alarming[6]&0x02)>>1);
            }
        }
		boolean isOpen = alarming[7]==0x01?true:false;
		observer.msgAlarmInfo_AM3(buildAlarmJson(id,hour,min,isRepeat,week,isOpen));
	}

	public void endSleepDatas() {
		// Acknowledges the end, then parses each buffered sleep record in turn and empties the
		// list.
		lcbtCommand.sendSleepEnd();
		for(Object obj : sleepDatas) {
			Thread t = new SleepDataThread(this, (byte[]) obj);
			t.start();
			join(t);
		}
		sleepDatas.clear();
	}

	/**
	 * Waits for the parser thread. If interrupted, the flag is set again, so a later join on the
	 * same thread throws at once and returns without waiting.
	 */
	static void join(Thread t) {
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 将秒转换成时间格式
	 * @param ts
	 * @return 返回yyyy-MM-dd HH:mm:ss形式
	 */
	public static String TS2String(long ts) {
		// Takes seconds, not milliseconds, and formats in the default time zone with a new
		// formatter on each call.
		Date date=new Date();
        date.setTime(ts*1000);
        
        String time;
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time=format.format(date);
		return time;
	}

	public void getUserInfo(byte[] buffer) {
		observer.msgUserinfo_AM3(buildUserInfoJson(buffer));
	}

	public void getStateInfo(byte[] buffer) {
		observer.msgStateInfo_AM3(buildStateJson(buffer));
	}

	public void getRemindInfo(byte[] rear) {
		// Hour is at byte 2 and minute at byte 3; open is true only when byte 4 equals 1.
		int hour = rear[2]&0xFF;
		int min = rear[3]&0xFF;
		boolean isOpen = rear[4]==0x01?true:false;
		observer.msgRemindInfo_AM3(buildRemindJson(hour,min,isOpen));
	
	}

	public void setRemindOK() {
		observer.msgSetRemind_AM3(true);
	}
	public void setActivityRemind(int hour, int min, boolean isOpen) {
		if(!identified)
			return;
		lcbtCommand.sendSwitch(hour, min, isOpen);
	}

	public void setFlyMode() {
		if(!identified)
			return;
		lcbtCommand.sendFlyMode(2);
	}
	public void setFlyModeOK() {
		observer.msgSetMode_AM3(true);
	}
}
