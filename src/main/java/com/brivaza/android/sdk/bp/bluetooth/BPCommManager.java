/*
 * Opens RFCOMM links to Bluetooth devices whose names contain BP5 or BP7, and registers each one
 * that passes a handshake. startConnect filters by name, skips a MAC already held in
 * mapBPDeviceConnected or ConnectionRegistry, and calls connectDevice, which opens the socket and
 * hands it to connectBp5 or connectBp7. Those start a reader thread, wrap it in a BPControl and
 * run IdentifyDevice. On success the control goes into the map, msgSubject is told and a connected
 * broadcast is sent; otherwise a disconnect broadcast goes out and the socket is closed. Sockets,
 * online devices and the map are static, so every manager instance shares them.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.abi.bluetooth.ConnectionRegistry;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.log.LogWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class BPCommManager {
		
	private Context context;
	private static BluetoothSocket bp5Socket;	//bp5的socket
	private static BluetoothSocket bp7Socket;	//bp7的socket
	// Service UUID passed to createRfcommSocketToServiceRecord for both the BP5 and the BP7
	// socket.
	private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private BluetoothDevice device;	//BP蓝牙的设备
	// Passed unchanged to every BPControl this manager creates.
	private String clientId;
	private BPControl bp5Control;	//bp5的控制
	private BPControl bp7Control;	//bp7的控制
	private BPBluetoothReaderThread bp5Thread;	//bp5读数据线程
	private BPBluetoothReaderThread bp7Thread;	//bp7读数据线程
	// Set in the constructor from the BPDeviceManager singleton, so every manager reports
	// connections to the same subject.
	public com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP msgSubject;//BP的消息处理
	
	// These three fields are set only after a successful handshake, and nothing in this class
	// clears them, so they keep the last device that passed.
	public static BluetoothDevice onlineBP5Device;	//在线bp5检测设备
	public static BluetoothDevice onlineBP7Device;	//在线bp7检测设备
	public static String onlineBPDeviceType;		//在线BP检测设备类型
	public static BluetoothDevice testDevice;		//bp测试设备
	// Static, so it is shared by all managers. It maps a colon-free MAC to its BPControl;
	// startConnect checks it, and the ABI's ConnectionRegistry, for duplicates.
	public static ConcurrentHashMap mapBPDeviceConnected = new ConcurrentHashMap();	//线程安全的HashMap
	public static ArrayList listOnlineDevice = new ArrayList();	//在线的BP设备
	
	//构造函数,获取Contex
	public BPCommManager(Context context,String clientId)
	{
		this.context = context;
		this.clientId = clientId;
		//BP通信消息产生者
		this.msgSubject = com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager.getInstance().msgSubject;
	}
	
	//连接设备
	private boolean connectDevice(BluetoothDevice device)
	{
		try {
			LogWriter.info("", "device name = " + device.getName());
			// The name picks the branch in the order BP5, BP7, HS3, HS5, so a name containing both
			// BP5 and BP7 is handled as BP5. HS3 and HS5 give 2 and 3, which fall to default and
			// return false, as does any other name (-1).
			String deviceName = device.getName();
			//判断是BP5     BP7
			switch(deviceName.contains("BP5")?0:deviceName.contains("BP7")?1:deviceName.contains("HS3")?2:deviceName.contains("HS5")?3:-1)
			{
			    case -1:
				return false;
			    case 0:				
				LogWriter.info("", "device type = 0");
				// The socket is kept in a static field, so a new BP5 connection from any manager
				// replaces the previous one.
				try {
					//socket连接
					bp5Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					bp5Socket.connect();
				} catch (ConcurrentModificationException cme) {
					LogWriter.info("", "BP5 socket ConcurrentModificationException:" + cme.getMessage());	
					closeSocket(bp5Socket);
					bp5Socket = null;
					// break leaves the switch, so this path still ends at the final return false.
					break;
				} catch (IOException io) {
					LogWriter.info("", "BP5 socket IOException:" + io.getMessage());	
					closeSocket(bp5Socket);
					bp5Socket = null;
					return false;
				}
				if (bp5Socket == null) {
					LogWriter.info("", "bp5 socket connect:socket is null");
					return false;
				}else{
					LogWriter.info("", "bp5 socket connected");					
					return connectBp5(device,bp5Socket);
				}
			    case 1:
				try {
					bp7Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					bp7Socket.connect();
				} catch (ConcurrentModificationException cme) {
					LogWriter.info("", "BP7 socket ConcurrentModificationException:" + cme.getMessage());	
					closeSocket(bp7Socket);
					bp7Socket = null;
					return false;
				} catch (IOException io) {
					LogWriter.info("", "BP7 socket IOException:" + io.getMessage());	
					closeSocket(bp7Socket);
					bp7Socket = null;
					return false;
				}
				if (bp7Socket == null) {
					return false;
				}				
				return connectBp7(device,bp7Socket);
			    default:
				return false;
			}
			
		} catch (Exception e) {
			// Any other exception, including a null name, ends in a false result. The message is
			// built and logged.
			LogWriter.error("", new StringBuilder(" socket.connect() :").append(e.getMessage()).append(" - ").append(e.getCause()).toString());
		}
		return false;
	}
	//连接bp5
	private boolean connectBp5(BluetoothDevice device,BluetoothSocket bp5Socket)
	{
		//设置当前socket
		BPCommManager.bp5Socket = bp5Socket;  
        // The static field is set before the null check, so a null argument also clears the shared
        // BP5 socket.
        if (bp5Socket == null) return false;  
        //数据读线程
        try
        {
        	// The reader's constructor can throw IOException; the socket is then closed and its
        	// static field cleared before returning false.
        	bp5Thread = new BPBluetoothReaderThread(this.context, device, BPCommManager.bp5Socket); 	
        }catch(IOException e){
        	e.printStackTrace();
        	closeSocket(BPCommManager.bp5Socket);
        	BPCommManager.bp5Socket = null;
        	return false;
        }
        //读数据线程开启
        bp5Thread.start();
        // The reader is started before BPControl is built, so it is already reading when
        // IdentifyDevice runs.
        LogWriter.info("", "bp5BTSocketRWThread start");  
    	//把bp5socket的读数据线程控制类给bp5Control
        bp5Control = new BPControl(clientId, this.context, bp5Thread);
        //握手
        boolean isConnected = this.bp5Control.IdentifyDevice();
        // The control is stored under the MAC without colons before the listener and the broadcast
        // run, so either can look it up; AA:BB:CC:DD:EE:FF becomes key AABBCCDDEEFF.
        if(isConnected)  
        {  
        	//获取此bp的读线程对应节点设备
            onlineBP5Device = BPCommManager.bp5Socket.getRemoteDevice();  
            //设置在线BP设备的类型
            onlineBPDeviceType = "BP5"; 
            //获取此bp的读线程对应节点设备MAC地址
            String mac = device.getAddress().replace(":", "");
            //把"mac=BPControl"写入mapBPDeviceConnected
            mapBPDeviceConnected.put(mac, bp5Control); 
            LogWriter.info("", "bp5认证成功");
            //设备连接成功消息回调
            this.msgSubject.notifyDeviceConnect(BPCommManager.bp5Socket.getRemoteDevice().getAddress().replace(":", ""), onlineBPDeviceType);
            //发出广播
            this.context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", mac));
            return true;  
        }  
        else  
        {  
        	//获取此设备的MAC地址
            String mac = device.getAddress().replace(":", "");
          //发出广播
            this.context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", mac));
            // 关闭socket  
            try {  
                // On a failed handshake nothing is put in the map; after the disconnect broadcast
                // the shared socket is closed and cleared.
                BPCommManager.bp5Socket.close();  
                BPCommManager.bp5Socket = null;  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }
        return false;
	}

	//连接BP7
	private boolean connectBp7(BluetoothDevice device,BluetoothSocket bp7Socket)
	{
		//设置当前socket
		BPCommManager.bp7Socket = bp7Socket;  
        // Same steps as connectBp5 with the BP7 fields, except that here the connected broadcast
        // is sent before the listener is notified.
        if (bp7Socket == null) return false;  
        try {
        	bp7Thread = new BPBluetoothReaderThread(context, device, BPCommManager.bp7Socket); 
        } catch (IOException e) {
			e.printStackTrace();
			closeSocket(BPCommManager.bp7Socket);
			BPCommManager.bp7Socket = null;
			return false;
		}        
        bp7Thread.start();

        bp7Control = new BPControl(clientId, this.context, bp7Thread);
        boolean isConnected = this.bp7Control.IdentifyDevice();
        if(isConnected)  
        {
            onlineBP7Device = BPCommManager.bp7Socket.getRemoteDevice();  
            onlineBPDeviceType = "BP7";
            String mac = device.getAddress().replace(":", "");
            mapBPDeviceConnected.put(mac, bp7Control); 
            
            context.sendBroadcast(new Intent(DeviceManager.MSG_CONNECTED_DEVICE).putExtra("mac", mac));
            msgSubject.notifyDeviceConnect(BPCommManager.bp7Socket.getRemoteDevice().getAddress().replace(":", ""), onlineBPDeviceType);
            
            return true;
        }  
        else  
        {  
            String mac = device.getAddress().replace(":", "");
        	
            context.sendBroadcast(new Intent(DeviceManager.MSG_DISCONNECT_DEVICE).putExtra("mac", mac));
            // as for a BP5: the socket is closed, which ends the reader thread
            try {
                BPCommManager.bp7Socket.close();
                BPCommManager.bp7Socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
	}
	// Ignores a null socket; a close failure is printed and swallowed so callers can go on to
	// clear their field.
	private static void closeSocket(BluetoothSocket socket)
	{
		if (socket == null) return;
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//清空BPmap
	public void clearBpMap() 
	{
		mapBPDeviceConnected.clear();
	}
	//通过map停止所有已连接设备的控制
	public void disconnectAll()
	{
		// The map is a ConcurrentHashMap, whose iterator does not throw
		// ConcurrentModificationException if entries change during the loop. Entries are only
		// stopped here, not removed; clearBpMap removes them.
		Iterator i = mapBPDeviceConnected.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			BPControl control = (BPControl) entry.getValue();
			control.stop();
		}
	}
	//开始接入读数据线程，和BP5,BP7握手连接
	public void startConnect(BluetoothDevice device)
	{
		// Names without BP5, BP7, HS3 or HS5 are ignored, and no broadcast is sent for them.
		this.device = device;
		//若设备为BP5,BP7,HS3,HS5
		if ((this.device.getName().contains("BP5")) || (this.device.getName().contains("BP7"))||(this.device.getName().contains("HS3"))||(this.device.getName().contains("HS5"))) 
		{
	       String mac = this.device.getAddress().replace(":", "");
	       // isNull is true when this MAC already has an entry, or the ABI has linked it as a cuff.
	       // In that case no new connection is attempted.
	       boolean isNull = mapBPDeviceConnected.get(mac) != null || ConnectionRegistry.connectionMap.get(device) != null;
	        if (isNull) {
	        	// MSG_BT_IDLE is sent both for an already connected device and for a failed
	        	// attempt, so each rejected request gives one idle signal.
	        	context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
				LogWriter.error("","该设备已经被连接");
	        	return;
	        }
	        if (connectDevice(this.device)) 
			{
				LogWriter.info("","添加在线设备成功");	
	        }else{
	        	context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
	        	LogWriter.error("","添加在线设备失败");
	        }
	    }
	}
	//断开所有设备并清空map
	public void unReceiver() {
		// Controls are stopped while still in the map, then the map is emptied; in the other order
		// they would be left running with no reference here.
		disconnectAll();
		clearBpMap();
	}
}
