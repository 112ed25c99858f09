package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.brivaza.android.sdk.bp.control.UsbAuthenticator;
import com.brivaza.android.sdk.bp.log.Logger2;
import com.brivaza.android.sdk.bp.observer_comm.Subject_CommMsg_BP;
import com.brivaza.android.sdk.bp.usb.FTDIUsbPort;
import com.brivaza.android.sdk.bp.usb.USBControlForBP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 血压设备管理类，主要负责血压记的初始化检测连接操作
 */
public class BPDeviceManager implements Serializable {

    /** 当前使用的context用户的userName */
    String userName;
    public Context context;

    UsbManager usbManager;

    private int uartDeviceCount;

    public USBControlForBP usbControl;

    UsbAuthenticator connector;

    private boolean running = true;
    public boolean isInit = false;


    /** 是否需要停止搜索设备 */
    public static boolean isStopScanDevice = false;

    private Timer scanTimer = new Timer();

    // 搜索到的已配对BP5/BP7设备
    Queue foundDevices = new LinkedList();

    // 是否正在进行USB连接
    public boolean connecting = false;

    BroadcastReceiver bluetoothReceiver = new DiscoveryReceiver(this);

    ArrayList deviceList = new ArrayList();

    public HashMap deviceMap = new HashMap();


    public static FTDIUsbPort uartInterface;
    public boolean isInden = false;

    public static final int MSG_CONNECTED = 101;


    private Timer usbPollTimer = new Timer();
    private TimerTask usbTimerTask;


    private int baudRate = 57600; /*baud rate*/
    private byte stopBits = 1; /*stop bits*/
    private byte dataBits = 8; /*data bits*/
    private byte parity = 0; /*parity*/
    private byte flowControl = 0; /*flow control*/

    private int portId = 1;

    Map vendorProductMap = new HashMap();

    public boolean usbConnected = false;

    /** The BP connection messages: BPCommManager's subject, which also hears the USB monitor. */
    public Subject_CommMsg_BP msgSubject = new Subject_CommMsg_BP();

    private BPDeviceManager() {
    }

    public static BPDeviceManager getInstance() {
        return InstanceHolder.instance;
    }

    public USBControlForBP getUsbControlForBP() {
        return usbControl;
    }

    /**
     * 初始化血压设备管理类
     * @param userName 当前使用的context用户的userName
     * @param context 上下文
     */
    public void initDeviceManager(String userName, Context context) {
        // Must run before initReceiver, initUsbCommHost or usbConnectTimer, since they all use
        // this context.
        this.context = context;
        this.userName = userName;
        // Use the vendor and product id's to initialize the devices USB VID and PID

        vendorProductMap.put(1118,Arrays.asList(688));
        // Keys are USB vendor ids and values are the lists of their product ids. UsbScanTask
        // looks up the attached device's vendor id, then requires its product id in the list.
        vendorProductMap.put(1027,Arrays.asList(24577, 24596, 24592, 24593, 24597));
        vendorProductMap.put(1412,Arrays.asList(45088));
    }

    /** Whether the device is one of the blood pressure monitors' USB serial chips. */
    public boolean isBpUsbDevice(UsbDevice device) {
        List productIds = (List) vendorProductMap.get(device.getVendorId());
        return productIds != null && productIds.contains(device.getProductId());
    }

    /**
     * 初始化蓝牙广播接受器去搜索设备
     */
    public void initReceiver() {
            // The custom "device" and "permission" actions are delivered to the same receiver as
            // the Bluetooth discovery actions.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction("device");
            filter.addAction("permission");
            context.registerReceiver(bluetoothReceiver, filter);
    }

    public void initUsbCommAccessory() {

    }

    /**
     * Used for host side uart communication
     */
    public void initUsbCommHost() {

        Logger2.info("DeviceManager", "initUsbCommHost()");

        uartInterface = new FTDIUsbPort(context);
        uartDeviceCount = 0;

        // The port is opened only when at least one device is found; with zero, nothing further
        // happens.
        uartDeviceCount = uartInterface.scanDevices();

        if (uartDeviceCount > 0) {
            // as UsbScanTask does: later scans don't start a second connection meanwhile
            usbConnected = true;
            try {
                uartInterface.openDevice();
                // 57600 baud, 8 data bits, 1 stop bit, parity 0, flow control 0, taken from the
                // fields above.
                uartInterface.configure(baudRate, dataBits, stopBits, parity, flowControl);
                // An exception from open or configure is swallowed, so no connection thread is
                // started.
                startConnectUSB();
            } catch (Exception e) {
            }

        }
        // From now on, a monitor plugged in later is connected by UsbScanTask.
        if (!isInit) {
            isInit = true;
            usbConnectTimer();
        }
    }


    /**
     * 判断APP是否是后台运行
     */
    public boolean isRunInBackground(String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 查看任务栈内的task信息
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        // An empty task list returns false, i.e. it counts as foreground. Only the first of at
        // most 100 tasks is checked.
        if (runningTaskInfos.size() > 0) {
            if (runningTaskInfos.size() > 0) {
                // 第一个task，也就是当前的前台应用的activity
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                if (!packageName.equals(topActivity.getPackageName())) {
                    // 判断前台的应用包名
                    // 不相同，说明前台应用不是该程序
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重新开始USB连接
     */
    public void reStart() {
        startConnectUSB();
    }


    /**
     * use usb to connect to bp-3
     */
    public void startConnectUSB() {
        // Set before the thread starts so UsbScanTask won't launch a second attempt meanwhile;
        // ConnectThread clears it when done.
        connecting = true;
        new ConnectThread(this).start();
    }

    /**
     * 轮询插入usb设备并且连接血压记
     */
    public void usbConnectTimer() {
        usbTimerTask = new UsbScanTask(this);
        try {
            // First poll after 50 ms, then every 50 ms on the timer's one thread. A cancelled
            // timer throws IllegalStateException, which is only printed.
            usbPollTimer.schedule(usbTimerTask, 50, 50);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The JVM creates instance once, when this holder class is first used, so getInstance is lazy
     * and thread-safe.
     */
    private static class InstanceHolder {

       final static BPDeviceManager instance = new BPDeviceManager();
    }
}
