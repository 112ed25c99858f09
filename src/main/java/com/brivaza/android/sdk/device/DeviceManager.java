/*
 * Singleton that creates or initialises the per-family communication managers and coordinates
 * classic Bluetooth discovery with a bound BLE service. initDeviceManager must run first: it
 * stores the Context and prefixes the broadcast action strings with the app package name, and
 * initReceiver then registers DeviceReceiver for those prefixed actions. Discovery results and
 * connection broadcasts go to DeviceReceiver, which calls back into scanDevice, cancelScanDevice
 * and the connecting-device maps kept here. Callers attach observers through the init...Callback
 * methods, look up connected controllers by MAC through the getters, and call unReceiver to tear
 * everything down.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brivaza.android.sdk.abi.bluetooth.ABICommManager;
import com.brivaza.android.sdk.abi.bluetooth.ABIControl;
import com.brivaza.android.sdk.abi.observer_comm.CommMsgNotifier;
import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AMCommManager;
import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;
import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.comm.BG_CommManager;
import com.brivaza.android.sdk.bg.observer.BGCommMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.ConnectCallback;
import com.brivaza.android.sdk.ble.manager.LPCBT422Service;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.ServiceController;
import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.bp.bluetooth.BPControl;
import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP;
import com.brivaza.android.sdk.hs.bluetooth.HS3Control;
import com.brivaza.android.sdk.hs.bluetooth.HS5Control;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.hs.observer_comm.CommSubject;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.LpcbtManager;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.po.observer_comm.ObserverList;
import com.brivaza.lpcbt.LPCBT;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {

	/**
	 * Shared with DeviceReceiver, which uses it to cancel discovery once a bonded device is found
	 * and to read the adapter state on state-change broadcasts.
	 */
	BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	Context context;
	BG_CommManager bgCommManager=null;
	BPCommManager bpCommManager;
	/**
	 * Must stay declared above bpObserver, because field initialisers run in textual order and
	 * bpObserver reads this manager's msgSubject.
	 */
	private BPDeviceManager bpDeviceManager=BPDeviceManager.getInstance();
	ABICommManager  abiCommManager;
	private AMCommManager amCommManager;
	HSCommManager hsCommManager;
	private LpcbtManager poLpcbtManager;	
	
	WiFiCommManager wifiCommManager;
	
	/**
	 * Distinct powers of two, so several permissions can be OR-ed into one int and tested with a
	 * bitwise AND, e.g. AM3 | PO3 = 1 | 4 = 5, and 5 & 4 is non-zero.
	 */
	public final static int FLAG_BLE_LINK_AM3_PERMISSION = 1;
	public final static int FLAG_BLE_LINK_AM3S_PERMISSION = 2;
	public final static int FLAG_BLE_LINK_PO3_PERMISSION = 4;
	public final static int FLAG_BLE_LINK_HS4_PERMISSION = 8;
	public final static int FLAG_BLE_LINK_XXX1_PERMISSION = 16;
	public final static int FLAG_BLE_LINK_XXX2_PERMISSION = 32;
	public final static int FLAG_BLE_LINK_XXX3_PERMISSION = 64;
	public final static int FLAG_BLE_LINK_XXX4_PERMISSION = 128;
	
	//service connection to the ble service
	ServiceConnection serviceConnection=null;
	
	//the service between the sdk and the ble devices
	LPCBTService lpcbtService=null;
	
	ServiceController lpcbtScanCallback=null;
	
	public ConnectCallback lpcbtconnectCall=new LpcbtCallback(this);
	
	/**
	 * Both maps are used as sets of MACs, each mapped to itself: DeviceReceiver adds entries on
	 * the connecting broadcasts and removes them on connect or disconnect. On disconnect,
	 * membership in bt3ConnectingDevices decides between a BLE rescan and a classic rescan.
	 * ConcurrentHashMap rejects null keys, so a broadcast without a "mac" extra throws in put or
	 * remove.
	 */
	Map bt3ConnectingDevices=new ConcurrentHashMap();
	Map bleConnectingDevices=new ConcurrentHashMap();
	
	
	//声明一个状态接收器
	private BroadcastReceiver statusReceiver = new DeviceReceiver(this);
	
	/**
	 * Delay in milliseconds between each startDiscovery call and the run of the one-shot
	 * ScanTimerTask scheduled with it.
	 */
	private long scanIntervalMillis=4000;
	Timer scanTimer;
	TimerTask scanTask;
	
	/**每台设备连接成功后，发送广播：设备mac
	 * */
	public static String MSG_CONNECTED_DEVICE="msg.connected.device";
	
	/**硬件连接断开广播
	 * */
	public static String MSG_BT_IDLE="msg.bt.idle";
	/**
	 * Not final because initDeviceManager prefixes every action string with the package name, so
	 * senders and receivers must read them only after that call.
	 */
	public static String MSG_BLE_IDLE="msg.ble.idle";
	public static String MSG_DISCONNECT_DEVICE="msg.disconnect.device"; 
	
	/**连接的硬件标识
	 * */
	public static String MSG_BT_CONNECTING_DEVICE="msg.bt.connecting.device";
	public static String MSG_BLE_CONNECTING_DEVICE="msg.ble.connecting.device";
	
		
	/**
	 * Cleared by initDeviceManager and set by unReceiver; scanDevice and the receiver's BLE rescan
	 * paths check it, so no new scan starts after teardown.
	 */
	public static boolean destroy;
	
	
	CommSubject hsObserver;
	/**
	 * Starts as the BP device manager's subject and is replaced by bpCommManager's subject in
	 * initBpStateCallback; DeviceReceiver sends BP5 and BP7 disconnect notices to whichever
	 * subject is current.
	 */
	Subject_CommMsg_BP bpObserver=bpDeviceManager.msgSubject;
	private BGCommMsgSubject bgObserver;
	private CommMsgNotifier abiObserver;
	AmMsgSubject amObserver;
	ObserverList poObserver;
	
	/**
	 * Set by DeviceReceiver when system dialogs close for the home key, and cleared only through
	 * setHomeKey; while it is true, Bluetooth turning on does not restart scanning.
	 */
	static boolean homeKeyPressed = false;
	private DeviceManager(){}
	
	/**
	 * Holder idiom: the JVM initialises Holder on the first call, so the instance is created
	 * lazily and exactly once, even with concurrent callers.
	 */
	public static DeviceManager getInstance() 
	{	
		return Holder.INSTANCE;
	}
	
	private static final class Holder
	{
		static final DeviceManager INSTANCE = new DeviceManager();
	}
	
	public static boolean isHomeKey() {
		return homeKeyPressed;
	}

	public static void setHomeKey(boolean homeKeyPressed) {
		DeviceManager.homeKeyPressed = homeKeyPressed;
	}

	//初始化设备管理器，并且初始化各个厂商的服务
	public void initDeviceManager(Context context, String appId)
	{		
		// The startsWith test makes prefixing happen only once: after the first call MSG_BLE_IDLE
		// already starts with the package name, and since all strings are prefixed together, one
		// test covers them all. No separator is added, e.g. package "a.b" turns "msg.ble.idle"
		// into "a.bmsg.ble.idle".
		String pkname=context.getPackageName();
		if(!MSG_BLE_IDLE.startsWith(pkname))
		{
		MSG_BLE_IDLE=pkname+MSG_BLE_IDLE;
		MSG_BT_IDLE=pkname+MSG_BT_IDLE;
		MSG_BLE_CONNECTING_DEVICE=pkname+MSG_BLE_CONNECTING_DEVICE;
		MSG_BT_CONNECTING_DEVICE=pkname+MSG_BT_CONNECTING_DEVICE;
		MSG_CONNECTED_DEVICE=pkname +MSG_CONNECTED_DEVICE;
		MSG_DISCONNECT_DEVICE=pkname +MSG_DISCONNECT_DEVICE;
		
		Hs4sControl.MSG_HS4S_CONNECTED =pkname +Hs4sControl.MSG_HS4S_CONNECTED ;
		Hs4sControl.MSG_HS4S_DISCONNECT =pkname +Hs4sControl.MSG_HS4S_DISCONNECT ;
		Hs4sControl.MSG_HS4S_MAC =pkname +Hs4sControl.MSG_HS4S_MAC ;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA =pkname +Hs4sControl.MSG_HS4S_OFFLINE_DATA ;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA =pkname +Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA ;

		Hs4sControl.MSG_HS4S_REALTIME_DATA =pkname +Hs4sControl.MSG_HS4S_REALTIME_DATA ;
		Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA =pkname +Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA ;
		Hs4sControl.MSG_HS4S_USER_DATA=pkname +Hs4sControl.MSG_HS4S_USER_DATA ;
		Hs4sControl.MSG_HS4S_USER_DATA_EXTRA =pkname +Hs4sControl.MSG_HS4S_USER_DATA_EXTRA ;
		}
				
		//这里完成各个厂商的服务初始化
		this.context=context;
		// Both teardown flags are cleared here, so scanning can resume after an earlier
		// unReceiver.
		LPCBT.destroy =false;
		destroy=false;
		
		bgCommManager=new BG_CommManager(context);
		
		bpCommManager = new BPCommManager(context, appId);
		
		bpDeviceManager.initDeviceManager(appId, context);	
		bpDeviceManager.initUsbCommHost();
				
  		// The AM, HS, WiFi and PO managers are process-wide singletons initialised with this
  		// Context, while the BG, BP and ABI managers are created anew on every call.
  		amCommManager=AMCommManager.getInstance();
  		amCommManager.init(context);
		
		hsCommManager=HSCommManager.getInstance();
		hsCommManager.init(context);
		wifiCommManager=WiFiCommManager.getInstance();
		wifiCommManager.init(context);
		
		poLpcbtManager=LpcbtManager.getInstance();
		poLpcbtManager.init(context);
		
		abiCommManager=new ABICommManager(context, appId);
	}
	public void initReceiver()
	{
	  	// Needs the context stored by initDeviceManager and the already-prefixed action strings;
	  	// calling this earlier would listen for unprefixed names or fail on a null context.
	  	IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);  
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
        intentFilter.addAction(MSG_BLE_CONNECTING_DEVICE);
        intentFilter.addAction(MSG_BT_CONNECTING_DEVICE);
        intentFilter.addAction(MSG_CONNECTED_DEVICE);
        intentFilter.addAction(MSG_DISCONNECT_DEVICE);
        intentFilter.addAction(Hs4sControl.MSG_HS4S_DISCONNECT);
        
        intentFilter.addAction(MSG_BT_IDLE);
        intentFilter.addAction(MSG_BLE_IDLE);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(statusReceiver, intentFilter);
        if(isBleSupported())
        {
        	WifiStartThread wifiThread=new WifiStartThread(this);
            wifiThread.start();
        }
	}

	//绑定LPCBT422Service
	void bindLpcbt422Service()
	{
		// Overwrites serviceConnection, so only the most recently bound connection is kept for
		// unReceiver to unbind.
		serviceConnection=new Lpcbt422ServiceConnection(this);
		Intent serviceIntent=new Intent(context, LPCBT422Service.class);
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	//绑定LPCBT43Service
	void bindLpcbt43Service()
	{
		serviceConnection=new Lpcbt43ServiceConnection(this);
		Intent serviceIntent=new Intent(context, LPCBT43Service.class);
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * scan new devices
	 * */
	public void scanDevice()
	{
		// Returns without effect after teardown or while the adapter is off. A running discovery
		// is cancelled first so startDiscovery begins a fresh pass, and each call creates a new
		// Timer and task that replace scanTimer and scanTask.
		if(destroy)
		{
			return;
		}
		if(!bluetoothAdapter.isEnabled())
		{
			return;
		}
		if(bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
		}
		
		bluetoothAdapter.startDiscovery();
		
		this.scanTimer= new Timer(); 
		scanTask=new ScanTimerTask(this);
		scanTimer.schedule(scanTask, scanIntervalMillis);
	}
	
	
	public void cancelScanDevice()
	{
		// While the adapter is off nothing is stopped, not even the BLE service; otherwise both
		// classic discovery and any bound LPCBT scan are stopped. The scan timer is left
		// scheduled.
		if(!bluetoothAdapter.isEnabled())
		{
			return;
		}
		if(bluetoothAdapter.isDiscovering())
		{
			bluetoothAdapter.cancelDiscovery();
		}
		if(lpcbtService!=null)
		{
			lpcbtService.stopLpcbtDevice();
		}
		
	}
	
	public void unReceiver()
	{
		// Flags are set before cancelling, so receiver callbacks arriving during teardown start no
		// new scans. initReceiver must have run first, because Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that was never registered.
		LPCBT.destroy =true;
		destroy=true;
		this.cancelScanDevice();
		
		if(bpCommManager!=null)
		{
			bpCommManager.unReceiver();
		}
		
		if(bgCommManager!=null)
		{
			bgCommManager.unRegister();
		}
		
		if(hsCommManager!=null)
		{
			hsCommManager.unRegister();
		}
		
		context.unregisterReceiver(statusReceiver);
		// Unbinds only when BLE is supported and a bind method has set serviceConnection.
		if(isBleSupported()&&serviceConnection!=null)
		{
			context.unbindService(serviceConnection);
		}
		
		if(wifiCommManager!=null)
		{
			wifiCommManager.unReceiver();
		}
	}
	
	/**
	 * Each init...Callback attaches the observer to its manager's subject and keeps that subject
	 * for notifications; the manager must already exist, so initDeviceManager has to run first.
	 */
	public void initBpStateCallback(Interface_Observer_CommMsg_BP device)
	{
		bpCommManager.msgSubject.attach(device);
	    this.bpObserver=this.bpCommManager.msgSubject;
	}
	public void initHsStateCallback(Interface_Observer_CommMsg_HS device)
	{
		hsCommManager.msgSubject.attach(device);
	    this.hsObserver=this.hsCommManager.msgSubject;
	    // The same HS observer is also attached to the WiFi manager, so one listener receives
	    // messages from both transports.
	    wifiCommManager.msgSubject.attach(device);
	}	
	
	
	public void initAmStateCallback(Interface_Observer_CommMsg_AM device)
	{
		amCommManager.msgSubject.attach(device);
		this.amObserver=this.amCommManager.msgSubject;
	}
	
	public void initPoStateCallaback(Interface_Observer_CommMsg_PO device)
	{
		poLpcbtManager.observer.addObserver(device);
		this.poObserver=this.poLpcbtManager.observer;
	}
	
	public void initBgStateCallback(Interface_Observer_BGCoomMsg device)
	{
		bgCommManager.msgSubject.attach(device);
		this.bgObserver=this.bgCommManager.msgSubject;
	}
	
	public void initABIStateCallback(Interface_Observer_CommMsg_ABI device)
	{
		abiCommManager.msgSubject.addListener(device);
		this.abiObserver=this.abiCommManager.msgSubject;
	}
	
		
	/**
	 * Returns null for a MAC that is not in the connected map; the key must match the form used
	 * when the map was filled.
	 */
	public BPControl getBpDevice(String mac)
	{
		return (BPControl)BPCommManager.mapBPDeviceConnected.get(mac);
	}
	public HS3Control getHs3Device(String mac)
	{
		        return (HS3Control)HSCommManager.mapHS3DeviceConnected.get(mac);
	}
    public HS5Control getHs5Device(String mac)
    {
                   return (HS5Control)HSCommManager.mapHS5DeviceConnected.get(mac);
    }
			
    /**
     * The PO, AM and HS4 getters all read the same BLE connected map, so each returns whatever
     * device is stored under that MAC, whatever its family.
     */
    public BaseLpcbtDevice getPoDevice(String mac)
    {
    	return (BaseLpcbtDevice)LPCBTService.mapBluetooth40DeviceConnected.get(mac);
    }
    
    public BaseLpcbtDevice getAmDevice(String mac)
    {
    	return (BaseLpcbtDevice)LPCBTService.mapBluetooth40DeviceConnected.get(mac);
    }
    
    public BaseLpcbtDevice getHs4Device(String mac)
    {
    	return (BaseLpcbtDevice)LPCBTService.mapBluetooth40DeviceConnected.get(mac);
    }
	
    /**
     * Takes no MAC and returns the one static ABI control held by ABICommManager.
     */
    public ABIControl getABIDevice()
    {
    	return ABICommManager.abiControl;
    }
	public Hs4sControl getHs4sDevice(String mac) {
		return (Hs4sControl)HSCommManager.mapHS4SDeviceConnected.get(mac);
	}
	
	//判断是否支持BLE：系统需具备BLE特性且API>=17，三星的API 18除外
    final boolean isBleSupported() {  
        // Uses context, so it is only valid after initDeviceManager. No BLE feature or an API
        // level below 17 gives false; API 18 gives false for one manufacturer only; all other
        // cases give true, e.g. API 17 with the feature returns true.
        final boolean bleGloballyEnabled = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);  
        if (!bleGloballyEnabled) {  
            return bleGloballyEnabled;  
        } else if (Build.VERSION.SDK_INT < 17) {  
            return false;  
        } else if (Build.VERSION.SDK_INT == 18) {  
            return !Build.MANUFACTURER.equals("samsung");  
        } else {  
            return bleGloballyEnabled;  
        }  
    }
    
	public void setEE(String mac,String version) {
		// Mode 0 is private to the app; the version is stored under the MAC exactly as passed, and
		// commit writes synchronously.
		prefs = context.getSharedPreferences("bg5_ee",0);
		prefsEditor = prefs.edit();
		prefsEditor.putString(mac, version);
		prefsEditor.commit();
	}
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	public String getEE(String mac) {
		String device=mac;
		// A 12-character MAC gets a colon every two characters, e.g. "0011AABBCCDD" becomes
		// "00:11:AA:BB:CC:DD", the form BluetoothDevice.getAddress returns; any other length is
		// used unchanged.
		if(mac.length()==12){
			StringBuilder builder =new StringBuilder();
			builder.append(mac.substring(0, 2)).append(":");
			builder.append(mac.substring(2, 4)).append(":");
			builder.append(mac.substring(4, 6)).append(":");
			builder.append(mac.substring(6, 8)).append(":");
			builder.append(mac.substring(8, 10)).append(":");
			builder.append(mac.substring(10,12));
			device = builder.toString();
		}
		else{
			device = mac;
		}
		String version;
		prefs = context.getSharedPreferences("bg5_ee",0);
		// A missing entry yields "0", which DeviceReceiver treats as no stored EE.
		version = prefs.getString(device, "0");
		return version;
	}
	public BG5Control getBg5Device(String macAddr) {
		return BG_CommManager.getBG5Control(macAddr);
	}
	
	
	
	public void reStartUdp() {
		if (wifiCommManager != null) {
			wifiCommManager.restartUdp();
		}
	}
	
	/**
	 * Same two steps DeviceReceiver runs when the home key is pressed.
	 */
	public void closeUdp() {
		wifiCommManager.cancelWifi_timer();
		wifiCommManager.closeUdpSoket();
    }
}
