/*
 * Connects a USB blood-pressure device by building a USB controller, reading its IDPS data and
 * running the authentication handshake. On success the controller is registered under the id
 * "000001" and connection observers are notified; on failure that entry is removed.
 */
package com.brivaza.android.sdk.bp.control;

import android.os.SystemClock;

import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.log.Logger2;
import com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP;
import com.brivaza.android.sdk.bp.usb.USBControlForBP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class UsbAuthenticator
{
	public static HashMap devicesById = new HashMap();
	public static HashMap authenticatedDevices = new HashMap();
	public static ArrayList deviceList = new ArrayList();
	public static String idpsInfo;
	private BpDeviceController usbControl;
	private BtSocketThread connection;
	private UUID bluetoothUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private String logTag = "HS3_BluetoothCommend";
	public static String deviceName;
	public Subject_CommMsg_BP commObserver = BPDeviceManager.getInstance().msgSubject;

	//连接血压设备。
	public boolean connectUsb()
	{
		authenticatedDevices.clear();
		BPDeviceManager.getInstance();
		this.usbControl = new USBControlForBP(this.connection);
		this.usbControl.setUartInterface(BPDeviceManager.uartInterface);
		this.usbControl.setCommUSBForBP();
		idpsInfo = this.usbControl.getIDPSInfo();
		SystemClock.sleep(300L);

		Logger2.info("usb", "开始认证～～");
		boolean ret = false;
		// The handshake runs 300 ms after the IDPS request; its result alone decides registration
		// and the return value.
		if (this.usbControl.IdentifyDevice())
		{
			authenticatedDevices.put("000001", this.usbControl);
			ret = true;
			Logger2.info("usb", "bp5认证成功");
		} else
		{
			authenticatedDevices.remove("000001");
			Logger2.info("usb", "bp5认证失败");
		}

		if (ret)
		{
			Logger2.info(this.logTag, "添加USB设备 --- 成功");
			this.commObserver.notifyDeviceConnect("000001", "BP3M");
		} else
		{
			Logger2.error(this.logTag, "添加USB设备 --- 失败");
		}
		return ret;
	}
}
