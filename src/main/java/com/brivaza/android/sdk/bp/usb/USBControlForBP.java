/*
 * Controls a blood-pressure monitor on a USB serial port by sending fixed byte commands through
 * the protocol helper commBlueTooth and reading the reply that helper leaves in its payload field.
 * Incoming frames arrive through msgByte, once setUartInterface has registered this object with
 * the port, or through the blocking doSomething; both pass the frame to Analysis, which switches
 * on its second byte. A measurement starts with authorize, which calls startMeasure on success.
 * Analysis then handles zeroing, pressure, waveform, result and error frames. It updates public
 * state fields that startMeasure resets, and it notifies observers through controlSubject.
 */
package com.brivaza.android.sdk.bp.usb;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.common.TimeUtil;
import com.brivaza.android.sdk.common.UserDataSync;
import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.control.BpDeviceController;
import com.brivaza.android.sdk.bp.control.BtSocketThread;
import com.brivaza.android.sdk.bp.control.XxteaCipher;
import com.brivaza.android.sdk.bp.data.BpMeasureResult;
import com.brivaza.android.sdk.bp.data.BpResultDao;
import com.brivaza.android.sdk.bp.data.BpResultUploader;
import com.brivaza.android.sdk.bp.log.Logger2;
import com.brivaza.android.sdk.bp.observer_bp3.Interface_Observer_BP3_Byte;
import com.brivaza.android.sdk.bp.observer_bp3.Subject_BP3;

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

public class USBControlForBP extends BpDeviceController implements Interface_Observer_BP3_Byte
{
    /**
     * Port stored by setUartInterface; setCommUSBForBP hands it to the protocol helper and
     * getUartInterface returns it.
     */
    private FTDIUsbPort uartInterface2;

    public LinkedList XiaoBoData;

    // 用户账号
    String accountId;

    // 用户上下文
    Context userContext;

    public int offlineDataNum = 0;
    
    // 心跳
    public boolean heartBeat = false;
    
    // 是否正在归零
    public boolean backToZeroING = false;
    
    // 归零值是否确定
	public boolean backToZeroOK = false;
    
    // 归零值
    public byte[] zero = new byte[2];
    
    // 是否获得测量数值
    public boolean measureDataEnable = false;
    
    // 是否获得结果
    public boolean measureResultEnable = false;
     
    // 袖带数据
    public byte[] xiaoBo = new byte[3072];
    
    // 袖带数据指针
    public int iterXiaoBo = 0;
        
    // 袖带是否记录
    private boolean xiaoBoRecording = false;
       
    
    /**
     * Set true by Analysis for error frames (56) and device-stop frames (59); cleared again by
     * startMeasure.
     */
    public boolean interruptRequire = false;
    
    // 测量错误消息
    public String errorMsg = null;
    
    /**
     * Filled by analysofflineOrder from bits 2 and 3 of the status byte in a 0x21 reply; both are
     * reset to false before each decode.
     */
    public boolean isoffLinedata =false;
    public boolean offLinedata =false;

    /**
     * Filled by analysofflineOrder from bits 0 and 1 of the same status byte.
     */
    public boolean isbacktoConnect = false;
    public boolean backtoConnect = false;
    
    /**
     * Set by parseIdps only after every slice of the IDPS reply has been copied, so a short reply
     * leaves the previous values in place.
     */
    public String protocolString_str = "";
    public String accessoryname_str = "";
    public String fwVer_str = "";
    public String hwVer_str = "";
    public String manufacture_str = "";
    public String modeNumber_str = "";
    
    /**
     * Set true at the start of authorize, before the authentication call is made.
     */
    boolean identifyRequested = false;
    
    
    			
    /**
     * True from an acknowledged startMeasure until a result, error or device-stop frame arrives,
     * or until InterruptMeasure is acknowledged.
     */
    private boolean measureActive = false;


	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch seconds, dropping
	 * milliseconds by integer division; returns -1 if parsing fails. Numeric fields parse with
	 * fewer digits than the pattern shows, so the unpadded times built by
	 * changeBpofflineByteArray2Json are accepted.
	 */
	public static long String2TS(String date){
	    SimpleDateFormat  format=   new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    long ts= -1;
	    try{  
	        Date d=format.parse(date);  
	        ts = d.getTime();  
	        ts = ts / 1000;
	    }  
	    catch(ParseException e){  
	        e.printStackTrace(); 
	    } 		
		return ts;
	}
    
    /**
     * Needs a reply of at least 65 bytes. It copies fixed slices: bytes 2–16 protocol, 18–27
     * accessory name, 34–36 firmware, 37–39 hardware, 40–46 manufacturer, and 56–64 model. Text
     * slices are decoded as UTF-8, and the version slices become dotted hex via Bytes2HexString2.
     * A shorter reply throws inside the try, which is caught, so no field is updated. The caller,
     * getIDPSInfo, checks for null before calling.
     */
    private String parseIdps(byte[] idps){
    	Logger2.info("IDPS byte:",USBControlForBP.this.Bytes2HexString(idps,idps.length));
    	
   		byte[] protocolString = new byte[15];
		byte[] accessoryname  = new byte[10];
		byte[] fRevision      = new byte[3];
		byte[] hRevision      = new byte[3];
		byte[] manufacture    = new byte[7];
		byte[] modeNumber     = new byte[9];


    	try {
			for(int i = 0;  i< protocolString.length; ++i)
				protocolString[i] = idps[i+2];
				
			for(int i = 0;  i< accessoryname.length; ++i)
				accessoryname[i] = idps[i+18];
			// 固件校验版本号
			for(int i = 0;  i< fRevision.length; ++i)
				fRevision[i] = idps[i+34];
			// 硬件版本号
			for(int i = 0;  i< hRevision.length; ++i)
				hRevision[i] = idps[i+37];
			for(int i = 0;  i< manufacture.length; ++i)
				manufacture[i] = idps[i+40];
			for(int i = 0;  i< modeNumber.length; ++i)
				modeNumber[i] = idps[i+56];
			
			// Assignments come only after all copy loops have succeeded, so an index failure never
			// leaves a mix of old and new strings.
			protocolString_str = new String (protocolString, "UTF-8");
			accessoryname_str = new String (accessoryname, "UTF-8");
			fwVer_str = Bytes2HexString2(fRevision, fRevision.length);
			hwVer_str = Bytes2HexString2(hRevision, hRevision.length);
			manufacture_str = new String (manufacture, "UTF-8");
			modeNumber_str = new String (modeNumber, "UTF-8");
			
	        StringBuilder builder4 = new StringBuilder();
	        builder4.append("IDPS:");
	        builder4.append("");
	        
	    	// Every path returns "", so the parsed information is only available through the *_str
	    	// fields.
	    	return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
		return "";
    }

    // 授权验证，并根据返回码通知用户状态
    static void authorize(USBControlForBP bp, Context context, String userId, String password) {
    	bp.identifyRequested = true;
    	String[] apiNames = {"OpenApiBP"};
    	String accountID = bp.accountId;
    	int status = ApiClient.authenticate(context, apiNames, userId, password, accountID);
    	if (status != 33) {
    		switch (status) {
    		case 1:
    			{
    				SharedPreferences.Editor editor = bp.userContext.getSharedPreferences("noNetWorkTime", 0).edit();
    				editor.putBoolean("IsIdentifed" + apiNames[0], true);
    				editor.commit();
    				bp.controlSubject.notifyObserverUserStatus(1);
    				bp.startMeasure();
    				return;
    			}
    		case 2:
    			{
    				SharedPreferences.Editor editor = bp.userContext.getSharedPreferences("noNetWorkTime", 0).edit();
    				editor.putBoolean("IsIdentifed" + apiNames[0], true);
    				editor.commit();
    				new UserDataSync(bp.userContext, accountID).sync();
    				bp.controlSubject.notifyObserverUserStatus(2);
    				bp.startMeasure();
    				return;
    			}
    		case 3:
    			{
    				SharedPreferences.Editor editor = bp.userContext.getSharedPreferences("noNetWorkTime", 0).edit();
    				editor.putBoolean("IsIdentifed" + apiNames[0], true);
    				editor.commit();
    				bp.controlSubject.notifyObserverUserStatus(3);
    				bp.startMeasure();
    				return;
    			}
    		case 4:
    			{
    				bp.controlSubject.notifyObserverUserStatus(4);
    				bp.startMeasure();
    				return;
    			}
    		case 5:
    			bp.controlSubject.notifyObserverUserStatus(5);
    			return;
    		case 6:
    			bp.controlSubject.notifyObserverUserStatus(6);
    			return;
    		case 7:
    			bp.controlSubject.notifyObserverUserStatus(7);
    			return;
    		case 8:
    			bp.controlSubject.notifyObserverUserStatus(8);
    			return;
    		default:
    			break;
    		}
    	} else {
    		// Status 33 sends no notification; the same arguments go to an AuthorizeRetryThread
    		// started on its own thread.
    		new AuthorizeRetryThread(bp, context, userId, password).start();
    	}
    }
    
    // 判断脱机数据
	private void analysofflineOrder(byte[] payload2,int type){
		isoffLinedata =false;
		offLinedata =false;
		isbacktoConnect = false;
		backtoConnect = false;
		if(type==1){
			
		byte status=payload2[6];
		byte bit7 =  (byte) ((status>>7)&0x01);
		byte bit6 =  (byte) ((status>>6)&0x01);
		byte bit5 =  (byte) ((status>>5)&0x01);
		byte bit4 =  (byte) ((status>>4)&0x01);
		byte bit3 =  (byte) ((status>>3)&0x01);
		byte bit2 =  (byte) ((status>>2)&0x01);
		byte bit1 =  (byte) ((status>>1)&0x01);
		byte bit0 =  (byte) ((status>>0)&0x01);	
		String bitString = bit7+";"+bit6+";"+bit5+";"+bit4+";"+bit3+";"+bit2+";"+bit1+";"+bit0;
		String[] bits = bitString.split(";"); 
		if(bits[4].equals("0")){
			offLinedata =false;
		} else{
			offLinedata =true;
		}
		if(bits[5].equals("0")){
			isoffLinedata =false;
		} else{
			isoffLinedata =true;
		}
		if(bits[6].equals("0")){
			backtoConnect =false;
		} else{
			backtoConnect =true;
		}
		if(bits[7].equals("0")){
			isbacktoConnect =false;
		} else{
			isbacktoConnect =true;
		}
		}
	}

    // 开始测量
    final boolean startMeasure() {
    	iterXiaoBo = 0;
    	measureResultEnable = false;
    	commBlueTooth.done2 = false;
    	interruptRequire = false;
    	measureResult = null;
    	measureData = null;
    	backToZeroOK = false;
    	xiaoBoRecording = false;
    	commBlueTooth.sendCommand(new byte[] {(byte) 0xA1, (byte) 0x31, 0x00, 0x00, 0x4B, 0x00, 0x29, 0x00, 0x1B, 0x1E});
    	if(commBlueTooth.done2){
    		measureActive = true;
    	}
    	if(commBlueTooth.done2){
    		return true;
    	}
    	return false;
    }
	
    /**
     * Removes every observer already attached to the port's data subject before attaching this
     * controller, so from then on only this object's msgByte receives that port's data.
     */
    @Override
    public void setUartInterface(FTDIUsbPort usbserialPort2){
		this.uartInterface2 = usbserialPort2;
		this.uartInterface2.dataSubject.observers.clear();
		this.uartInterface2.dataSubject.attach(this);
    	
    }

    /**
     * Must be called before a result frame arrives, because Analysis uses both values to store and
     * upload the record, and authorize uses the context for statuses 1–3.
     */
    public void setUserContext(String accountId, Context userContext){
    	this.accountId = accountId;
    	this.userContext = userContext;
    }

    
    /**
     * Single fan-out point for all events sent to the application: user status, start, zeroing,
     * pressure, waveform, angle, battery, result, error, restart and power-off.
     */
    public Subject_BP3 controlSubject;
    
    /**
     * Built on the same BtSocketThread as the parent class; every command below goes through it,
     * and each reply is read from its payload field.
     */
    public USBBpProtocol     commBlueTooth;
    public USBControlForBP(BtSocketThread bt)
    {
    	super(bt);
    	commBlueTooth = new USBBpProtocol(bt);
        controlSubject  = new Subject_BP3();
        
    }

	/**
	 * Returns true at once; the result of authorization reaches callers later through
	 * controlSubject's user-status notifications.
	 */
	public boolean start(Context context, String userId, String password) {
		// 在后台线程中进行授权验证
		new Thread(new AuthorizeRunnable(this, context, userId, password)).start();
		return true;
	}
    
	/**
	 * These two commands differ only in their third byte. Because this class declares its own
	 * static ANGLE_YES, the explicit BpDeviceController.ANGLE_YES in angleIsOk refers to the
	 * parent's field, not this one.
	 */
	public static byte[] ANGLE_NO = new byte[] {((byte)(161&0xff)), ((byte)(58&0xff)), ((byte)(85&0xff)), 0, 0};
	public static byte[] ANGLE_YES = new byte[] {((byte)(161&0xff)), ((byte)(58&0xff)), 0, 0, 0};
    
    
    // 是否满足测量角度
    public static int  angle_Value = 0;
    /**
     * Cleared whenever an angle frame (58) arrives.
     */
    public boolean isAngleOK;
    public static final int angle_smaller = 2;
    public static final int angle_biger = 1;
    public static final int angle_ok = 3;
    public static boolean isLeft = false;

    @Override
    public void angleIsOk(){
		commBlueTooth.sendCommand(BpDeviceController.ANGLE_YES);            
   } 

    
    public boolean isSocketThreadAlive;
   
    /**
     * Blocks in waitForResponse, then analyses the frame. Clearing payload afterwards keeps the
     * next loop from processing the same frame again.
     */
    @Override
    public void doSomething(){
        // 等待消息
		commBlueTooth.waitForResponse();
				
		byte[] bs = commBlueTooth.payload;
		
        // 处理消息
		if(bs != null){
				Bytes2HexString(commBlueTooth.payload, commBlueTooth.payload.length);
				Analysis(commBlueTooth.payload);
				commBlueTooth.payload = null;
		}
    }
     
    // 消息分析
    @Override
    public void Analysis(byte[] payload){
    	Logger2.error("control","Analysis 开始分析");
    	Logger2.error("control","Analysis : "+ Bytes2HexString(payload,payload.length));

        if(payload.length <= 1)
        	return;
        byte order = payload[1];
        new StringBuilder().append("Analysis : ").append(order);
        switch(order){
            // 0xF0 and 0xFF are acknowledged with status2 and written back into
            // commBlueTooth.payload; 0xFF also signals a restart to observers.
            case (byte)0xF0:
            	commBlueTooth.sendAck(commBlueTooth.status2);
            	commBlueTooth.payload = payload;
            	break;
            case (byte)0xFF:
            	commBlueTooth.sendAck(commBlueTooth.status2);
            	commBlueTooth.payload = payload;
            	controlSubject.notifyObserverRestart();
            	break;
        	// 测量过程中发生错误，请重新测量
            case 56:
            	Logger2.info("38", "interruptRequire true");
                measureResultEnable=false;
            	interruptRequire = true;
            	errorNum = payload[2];    
            	Logger2.error("error","测量过程中发生错误，错误代码="+errorNum);
            	String errorWarning = null;
            	switch(errorNum){
                    case 0:
                    	errorWarning =  "Pressure system is unstable before measurement";
                    	break;
                    case 1:
                    	errorWarning =  "Fail to detect systolic pressure";
                    	break;
            	   	case 2:
            	   		errorWarning =  "Fail to detect diastolic pressure";
            	   		break;
            	   	case 3:
            	   		errorWarning =  "Pneumatic system blocked or cuff is too tight during inflation";
            	   		break;
            	   	case 4:
             		   errorWarning =  "Pneumatic system leakage or cuff is too loose during inflation";
             		   break;
 
            	   	case 5:
            	   		errorWarning =  "Cuff pressure above 300mmHg";
            	   		break;

            	   	case 6:
            	   		errorWarning =  "More than 160 seconds with cuff pressure above 15 mmHg";                   	
            	   		break;
              
            	   	case 7:
            	   		errorWarning =  "EEPROM accessing error";                   	
            	   		break;

            	   	case 8:
            	   		errorWarning =  "Device parameter checking error"; 
            	   		break;

            	   	case 9:
            	   		errorWarning =  "MCU self-verify error";    
            	   		break;

            	   	case 10:
            	   		errorWarning =  "Span Error";    
            	   		break;

            	   	case 12:
            	   		errorWarning =  "Communication Error";    
            	   		break;

            	   	case 13:
            	   		errorWarning =  "Low Battery"; 	
            	   		break;

            	   	default:
            	   		errorWarning =  "Unknown Error";      
      						
            	}
              
            	errorMsg = errorWarning;
            	measureResultEnable=true;
     
               	measureActive = false;
               	controlSubject.notifyObserverErrorMsg(errorNum);
            	break;
            // 测量结果
            case 54:
            	Logger2.info("36", "result");
            	commBlueTooth.sendAck(commBlueTooth.status2);
            	
                measureResultEnable=false;
                measureResult = new int[4];
                measureResult[0] = payload[2]&0xff;
                measureResult[1] = payload[3]&0xff;
                measureResult[2] = payload[4]&0xff;
                measureResult[3] = payload[5]&0xff;
                
                measureResultEnable=true;
                      
                measureActive = false;
                
                BpResultDao saveObject = new BpResultDao(USBControlForBP.this.userContext);
                
                String accountID = USBControlForBP.this.accountId;
                int highPressure = (measureResult[0] + measureResult[1]);
                int lowPressure = measureResult[1];
                int pulse = measureResult[2];
                long measureTime = TimeUtil.getTimestamp();
                
                BpMeasureResult aObject = new BpMeasureResult();
                aObject.setDeviceType(1);
                aObject.setMeasureTime(measureTime);
                aObject.setUploadTime(measureTime);
                // The ID joins the fixed serial, the pulse and the timestamp; for example, pulse
                // 72 at time T gives "000001" + "72" + T.
                aObject.setMeasureId("000001"+pulse+measureTime);
                aObject.setLatitude(0.0);
                aObject.setLongitude(0.0);
                aObject.setTimeZone(TimeUtil.getTimeZone());
                aObject.setMeasureType(1);
                aObject.setHighPressure(highPressure);
                aObject.setPulse(pulse);
                aObject.setLowPressure(lowPressure);
                aObject.setArrhythmia(0);
                aObject.setMeasureMode(0);
                aObject.setLastChangeTime(measureTime);
                aObject.setNote("");
                aObject.setCreateTime(measureTime);
                String deviceName = "BP3M";
         	   
                // deviceName is the fixed literal above, which starts with neither prefix, so the
                // record's device name stays unset.
                if(deviceName.startsWith("BP7")) {
                	aObject.setDeviceName("Bp7");
                }
                else if(deviceName.startsWith("BP5")) {
                	aObject.setDeviceName("Bp5");
                }
                aObject.setDeviceSn("000001");
                aObject.setInterfaceType("");
                aObject.setUserId(accountID);
                aObject.setStatus(1);
                aObject.setAppId(1);
                aObject.setMood("");
                aObject.setActivity("");
                aObject.setWeather("");
                aObject.setLocationText("");
                aObject.setUploaded(0);
                saveObject.insert("TB_BPMeasureResult",aObject);
                
                BpResultUploader mObject = new BpResultUploader(USBControlForBP.this.userContext,USBControlForBP.this.accountId);
                mObject.upload(USBControlForBP.this.accountId);
                
                controlSubject.notifyObserverResult(measureResult);
     
            	break;
            // 测量返回的心跳信号
            case 61:
                Logger2.error("测量", "---------------------------------");
                heartBeat = true;
                measureDataEnable=false;
                measureData = new int[8];
                pressureData = ((payload[2]&0xff)*256 + (payload[3]&0xff));	
                pressureData = (pressureData * 300 + 150)/4096;
            	Logger2.info("3D", "pressure Data =" + pressureData);
                for(int i=4;i<payload.length && i-4<measureData.length;i++){
                	measureData[i-4]=(int)((payload[i])&0xff);
                	
                	// 测量过程中检测到脉搏，并开始记录袖带气泡数据
                	if(measureData[i-4]>20 && !xiaoBoRecording)
                	{    xiaoBoRecording = true;
                	}
                	// After the first sample above 20, recording stays on until startMeasure runs
                	// again. That sample and every later one are appended to xiaoBo until its 3072
                	// bytes are full; further bytes are dropped. For example, samples 5, 12, 25,
                	// 30 store only 25 and 30.
                	if(xiaoBoRecording && iterXiaoBo < xiaoBo.length)
                	     xiaoBo[iterXiaoBo++] = payload[i];
                	                	                	
                	new StringBuilder().append("measureData[").append(i-4).append("]=").append(measureData[i-4]);
                }
                measureDataEnable=true;
                controlSubject.notifyObserverMeasure(pressureData, measureData,heartBeat);
                break;
            // 测量会调出的压力值
            case 60:
            	Logger2.info("测量", "---------------------------------");
                heartBeat = false;
                measureDataEnable=false;
                measureData = new int[8];
                pressureData = ((payload[2]&0xff)*256 + (payload[3]&0xff));	
                pressureData = (pressureData * 300 + 150)/4096;
            	Logger2.info("3C", "pressure Data =" + pressureData);
                for(int i=4;i<payload.length && i-4<measureData.length;i++){
                	measureData[i-4]=(int)((payload[i])&0xff);
                
                	// 测量过程中检测到脉搏，并开始记录袖带气泡数据  
                    if(measureData[i-4]>20 && !xiaoBoRecording)
                    {
                       xiaoBoRecording = true;
                    }
                    if(xiaoBoRecording && iterXiaoBo < xiaoBo.length)
                            xiaoBo[iterXiaoBo++] = payload[i];
                    new StringBuilder().append("measureData[").append(i-4).append("]=").append(measureData[i-4]);
               }
                measureDataEnable=true;
                
                controlSubject.notifyObserverMeasure(pressureData, measureData,heartBeat);
                break;
            // 测量过程中气压值
            case 62:
                pressureData = ((payload[2]&0xff)*256 + (payload[3]&0xff));	
                pressureData = (pressureData * 300 + 150)/4096;
                Logger2.info("3E", "pressure Data =" + pressureData);
                controlSubject.notifyObserverPressure(pressureData);
                break;
            // 开始测量
            case 49:
            	controlSubject.notifyObserverStart();
            	BPDeviceManager.getInstance();
            	break;
            // 请求归零
            case 48:
                backToZeroOK = false;
                backToZeroING = true;
            	Logger2.info("command", "30");
                controlSubject.notifyObserverZoreIng();
                break;
                // 归零完成
            case 50:
                // Stores bytes 2–3 of the frame unchanged as the zero value.
                backToZeroOK = true;
                backToZeroING = false;
                zero[0] = payload[2];
                zero[1] = payload[3];
            	Logger2.info("command", "32");
                controlSubject.notifyObserverZoreOver();
                break;
            
            // 状态上传
        	case 58:
        		Logger2.info("control", "测量前检查角度");
        		isAngleOK = false;
        		controlSubject.notifyObserverAngle(payload[2]&0xff);
        		break;
        	// 设备要求停止测量
        	case 59:
        		Logger2.info("3B", "device require stop the measure");
  
        		interruptRequire = true;
                measureResultEnable=true;
               	errorMsg = "device require stop the measure.";
               	measureActive = false;
               	
               	break;
            default:
            	Logger2.info("BP recive", "unidentify order " + Bytes2HexString(payload, payload.length));
            	break;
        	}
        }
    
    
    // 定义测量结果
    public int[] measureResult;
    public int[] measureData;
    public int  pressureData;
    public byte errorNum;
    
    /**
     * Challenge–response exchange. Sixteen random bytes are negated where negative, so every byte
     * except -128 lands in 0..127. They are reordered and sent after 0xA1 0xFA. The reply must
     * hold at least 50 bytes: ID at 2–17, R1′ at 18–33, R2′ at 34–49. A key derived from the ID
     * encrypts R1′, and the result must equal the original R1. If it does, R2′ is encrypted,
     * reordered and sent after 0xA1 0xFC. Only a reply order byte of 0xFD returns true.
     */
    @Override
    public boolean IdentifyDevice(){
    	byte[] R1 = new byte [16];
    	byte[] R1_prime = new byte [16];
    	byte[] R2_prime = new byte [16];
    	byte[] ID = new byte [16];
    	// 认证主密钥（占位值）
    	byte[] masterKey_AES = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 } ;
        SecureRandom rand = new SecureRandom();
        rand.nextBytes (R1);
        
        for(int i = 0; i < R1.length; i++)
        	if(R1[i] < 0) R1[i] = (byte)(0 - R1[i]);
    	byte[] R1_id = commBlueTooth.reorderBlock(R1);

    	byte[] sentByte = new byte[18];
    	sentByte[0] = (byte) (161&0xff);
    	sentByte[1] = (byte) (250&0xff);
    	for(int i = 0; i < 16; i++)
    		sentByte[i+2] = R1_id[i];
    	commBlueTooth.sendCommand(sentByte);
    	
    	byte[] result = commBlueTooth.payload;
    	if(result == null || result.length < 50) return false;
		if(!result.equals("")){
			for(int i = 0; i < 16; i++){
				ID[i] = result[i+2];//2~17
				R1_prime[i] = result[i+18];//18~33
				R2_prime[i] = result[i+34]; //34~49
			}
		}
        StringBuilder b4 = new StringBuilder();
        b4.append("ID      =").append(Bytes2HexString(ID, 16));
        StringBuilder b5 = new StringBuilder();
    	b5.append("R1_prime=").append(Bytes2HexString(R1_prime, 16));
    	StringBuilder b6 = new StringBuilder();
    	b6.append("R2_prime=").append(Bytes2HexString(R2_prime, 16));
    	byte[] ID_id = commBlueTooth.reorderBlock(ID);
		byte[] KEY = XxteaCipher.encrypt(ID_id, masterKey_AES);
		// get R1_new
		byte[] R1_prime_id = commBlueTooth.reorderBlock(R1_prime);
		byte[] R1_new = XxteaCipher.encrypt(R1_prime_id, KEY);
		StringBuilder b = new StringBuilder();
		b.append("R1_new  =").append(Bytes2HexString(R1_new, 16));
		StringBuilder b1 = new StringBuilder();
    	b1.append("R1      =").append(Bytes2HexString(R1, 16));
    	
		// The comparison uses R1 as generated, not the reordered copy that was sent.
		if(!commBlueTooth.sameBlock(R1, R1_new, 16)){
			return false;
		}
		else//decrypt R2;
		{
			byte[] R2_prime_id = commBlueTooth.reorderBlock(R2_prime);
			byte[] R2 = XxteaCipher.encrypt(R2_prime_id, KEY);
			
			byte[] R2_id = commBlueTooth.reorderBlock(R2);
	    	sentByte = new byte[18];
	    	sentByte[0] = (byte) (161&0xff);
	    	sentByte[1] = (byte) (252&0xff);
	    	for(int i = 0; i < 16; i++)
	    		sentByte[i+2] = R2_id[i];
	    	commBlueTooth.sendCommand(sentByte);
	    	byte[] result4 = commBlueTooth.payload;
	    	if(result4 == null || result4.length < 2) return false;
	    	else{
	    		if(result4[1] == (byte)0XFD) return true;
	    		if(result4[1] == (byte)0XFE) return false;
	    		else return false;
	    	}
		}
    }
    /**
     * Called by the port's data subject. msg itself is only logged; pollOnce fills payload, and a
     * frame it produces is analysed and then cleared, as in doSomething.
     */
    @Override
    public void msgByte(byte[] msg){
        Logger2.info("usb", new StringBuilder()
		.append("指令层 --- 收到数据:")
		.append(Bytes2HexString(msg, msg.length)).toString());
    	
    	commBlueTooth.pollOnce();

		byte[] bs = commBlueTooth.payload;
		
        // 处理消息
		 if(bs != null){
		 Logger2.info("doSomething", Bytes2HexString(commBlueTooth.payload, commBlueTooth.payload.length));
		 Analysis(commBlueTooth.payload);
		 commBlueTooth.payload = null;
		 }
    }
    /**
     * Lower-case hex without padding, with a dot after every byte except index 2. A 3-byte version
     * {1,0,10} gives "1.0.a"; with four bytes {1,2,3,4}, the result is "1.2.34.".
     */
    @Override
    public String Bytes2HexString2(byte[] b, int len) {
        String ret = "";
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if(i == 2)
            	ret += hex;
            else
            	ret += hex + ".";
        }
        return ret;
    }
    /**
     * Two upper-case hex digits per byte, no separator, for the first len bytes; for example,
     * {0xA1,0x05} gives "A105".
     */
    @Override
    public String Bytes2HexString(byte[] b, int len) {
        String ret = "";
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret = ret + hex.toUpperCase();
        }
        return ret;
    }
	//离线数组转json格式数据
	public static String changeBpofflineByteArray2Json(String rootName,byte[] dataSource){
		
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			for(int offset = 0; offset + 8 <= dataSource.length;){
				int year   = (dataSource[0+offset] & 0x7F)+2000;
				int month  = (dataSource[1+offset] & 0x0F);
				int day    = (dataSource[2+offset] & 0x1F);
				int hour   = (dataSource[3+offset] & 0x3f);
				int min    = (dataSource[4+offset] & 0x3f);
				int Sys    =  dataSource[5+offset] & 0xFF;
				int Map    =  (dataSource[6+offset] & 0xFF) + Sys;
				int Dia    =  dataSource[6+offset] & 0xFF;
				int Pulse  =  dataSource[7+offset] & 0xFF;
				int AHR    =  dataSource[0+offset] & 0x80;//心率不规则指标
				String time =year+"-"+month+"-"+day+" "+hour+":"+min+":"+59;
				long measureDate = USBControlForBP.String2TS(time);
				
				new StringBuilder().append("解析数据=")
				.append(year).append("-").append(month).append("-").append(day).append(" ")
				.append(hour).append(":").append(min).append(":").append(59).append("--")
				.append(Map).append("--").append(Dia).append("--").append(Pulse).append("--")
				.append(AHR);
				
				JSONObject o = new JSONObject();
				o.put("offlineDate", measureDate);
				o.put("sys", Map);
				o.put("dia", Dia);
				o.put("pulse", Pulse);
				o.put("AHR", AHR);
				jsonArray.put(o);	
				offset+=8;
	
	    	}
			jsonObject.putOpt(rootName,jsonArray);
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
    
    
    /* -------------------------命令-------------------------------*/
    @Override
    public String getIDPSInfo() {
    	Logger2.info("control", "获得 IDPS 信息");
    	byte[] order = new byte[] { (byte) 0xA1, (byte) 0xF1 };
    	commBlueTooth.sendCommand(order);
    	if(commBlueTooth.payload != null) {
    		commBlueTooth.label = parseIdps(commBlueTooth.payload);
    	} else{
    		commBlueTooth.label = "null";
    	}
    	Logger2.error("control", "IDPS:" + commBlueTooth.label);
    	
    	return commBlueTooth.label;
    }
    // 蓝牙自动重连设置
    @Override
    public boolean BluetoothAutoReconnectSetting(boolean isopen){
    	if(isopen){
    		byte s=  (byte)0x55;
    		 byte []b ={(byte) 0xA1, (byte)0x25,s, 0, 0}; ;
    		 commBlueTooth.sendCommand(b);
    	}else{
    		byte s=  (byte)0x0; 
   		 byte []b ={(byte) 0xA1, (byte)0x25,s, 0, 0}; ;
   		 commBlueTooth.sendCommand(b);
    	}
    	return false;
    }
    @Override
    public boolean OfflineMeasureSetting(boolean isopen) {

    	if(isopen){
    		byte s=  (byte)0x55;
    		 byte []b ={(byte) 0xA1, (byte)0x24,s, 0, 0}; ;
    		 commBlueTooth.done2 = false;
    		 commBlueTooth.sendCommand(b);
    	}else{
    		byte s=  (byte)0x0;
   		 byte []b ={(byte) 0xA1, (byte)0x24,s, 0, 0}; ;
   		commBlueTooth.done2 = false;
   		 commBlueTooth.sendCommand(b);
    	}
    	return commBlueTooth.done2;
    }
  
    @Override
    public boolean isOffLineData(int offlinetype) {
        byte[] open = new byte[] {(byte) 0xA1, (byte)0x24,(byte) 0x55, 0, 0}; ;
        byte[] close = new byte[] {(byte) 0xA1, (byte)0x24, 0, 0, 0}; ;
        byte[] jsonarray = null;
        switch (offlinetype) {
        case 1:
    	commBlueTooth.sendCommand(open);
    	jsonarray =	commBlueTooth.payload;
    	break;
        case 2:
        commBlueTooth.sendCommand(close);
        jsonarray =	commBlueTooth.payload;
        break;
        default:
        jsonarray = null;
        break;
        }
     	if(jsonarray == null)
     		return false;
    	return true;
    }
    @Override
    public boolean IsUploadOfflineData() {
    	 
    	byte []b ={(byte) 0xA1, (byte)0x40,(byte) 0x01, 0, 0}; ;
   		 commBlueTooth.sendCommand(b);	
    	return false;
    }
    @Override
    public boolean FunctionInfo(int type) {
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeZone(TimeZone.getDefault());
  		 byte []b ={(byte) 0xA1, (byte)0x21,
  				 (byte) (calendar.get(Calendar.YEAR) - 2000),
  				 (byte) (calendar.get(Calendar.MONTH) + 1),
  				 (byte) calendar.get(Calendar.DAY_OF_MONTH),
  				 (byte) calendar.get(Calendar.HOUR_OF_DAY),
  				 (byte) calendar.get(Calendar.MINUTE),
  				 (byte) calendar.get(Calendar.SECOND)}; ;
  		 commBlueTooth.sendCommand(b);
  		 SystemClock.sleep(300);
		byte[] menuInfo = commBlueTooth.payload;
			if(menuInfo == null || menuInfo[1] != (byte)0x21)
				return false;
			else
			switch (type) {
	         case 1:
	        	analysofflineOrder(menuInfo, 1);
	        	break;
	         case 2:
	        	 analysofflineOrder(menuInfo, 2);
	        	 break;
	         case 3:
		        	 analysofflineOrder(menuInfo, 3);
		        	 break;
	         default:
	        	 break;
			}
    	return true;
    }
    
    @Override
    public boolean TransRequire() {
    	byte []b ={(byte) 0xA1, (byte)0x41,(byte) 0x01, 0, 0}; ;
   		commBlueTooth.sendCommand(b);	
    	return false;
    }
    
    @Override
    public boolean getBatteryLevel(){

		byte[] sentByte = new byte[5];
    	sentByte[0] = (byte) (161&0xff);
    	sentByte[1] = (byte) (32&0xff);
    	commBlueTooth.sendCommand(sentByte);
    	SystemClock.sleep(300);
		byte[] b = commBlueTooth.payload;
		
		if (b == null){
			return false;
		}
		if (b[1] == (byte)0x20) {
			if(b[2] >= 0 && b[2] <= 100)
			{
				controlSubject.notifyObserverBattery(b[2]);
				return true;
			}
		}
		controlSubject.notifyObserverBattery(0);
		return false;
    }
    
    @Override
    public String getOffLineData() {
    	byte[] open = new byte[] {(byte) 0xA1, (byte)0x41,(byte) 0x01, 0, 0}; ;
    	byte[] jsonarray = null;
    	commBlueTooth.sendCommand(open);
       	jsonarray =	commBlueTooth.payload;
       	if (jsonarray == null || jsonarray.length < 4 || jsonarray[1] != (byte)0x41)
       		return null;
    	byte[] data= new  byte[jsonarray.length-4] ;
    	for(int i = 4;i < jsonarray.length;i++){
    		data[i-4]= jsonarray[i];
    	} 
    	return USBControlForBP.changeBpofflineByteArray2Json("bplinedata",data);
	}
    @Override
    public int  getOffLineDataNum() {
    	
    	int offlineDataNumber = -1;
    	byte[] open = new byte[] {(byte) 0xA1, (byte)0x40,(byte) 0x01, 0, 0}; ;
    	commBlueTooth.sendCommand(open);
    	SystemClock.sleep(300);
    	byte[] response=  commBlueTooth.payload;
     	if (response == null || response.length <= 3 || response[1] != (byte)0x40)
     	{
    		return offlineDataNumber;
    	} else {
    		offlineDataNumber = response[3]&0x000000FF;
    	}
		return offlineDataNumber;
	}
    // 中断测量
    @Override
    public boolean InterruptMeasure() {
       	
    	byte []b ={(byte) 0xA1, (byte)0x37, 0, 0, 0}; ;
    	commBlueTooth.done2 = false;
   		commBlueTooth.sendCommand(b);
   		if(commBlueTooth.done2){
   			measureActive = false;
   		}
      	return commBlueTooth.done2;
       
    }
	@Override
	public FTDIUsbPort getUartInterface() {
		return uartInterface2;
	}
	/**
	 * Must follow setUartInterface; otherwise uartInterface2 is still null when it is passed on.
	 */
	@Override
	public void setCommUSBForBP() {
		commBlueTooth.setUsbListener(uartInterface2);
	}
	@Override
	public void disconnect() {
		
	}
	/**
	 * Forwards a device error to observers as a power-off event for that device.
	 */
	@Override
	public void msgErr(BluetoothDevice deviceId) {
		controlSubject.notifyObserverPowerOff(deviceId);
	}
}
