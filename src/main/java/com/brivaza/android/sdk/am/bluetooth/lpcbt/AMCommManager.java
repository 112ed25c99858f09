/*
 * Holds one process-wide instance, created lazily by the holder class on the first getInstance
 * call. init stores the context and replaces msgSubject with a new AmMsgSubject on each call, so
 * msgSubject stays null until init runs. getmap40DeviceConnected hands back LPCBTService's static
 * map itself.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;
import com.brivaza.android.sdk.ble.manager.LPCBTService;

import java.util.Map;

public class AMCommManager {

    private Context context;
    /**[ZH_CN]消息订阅*/
    public AmMsgSubject msgSubject;

    private boolean initialized = false;

    private AMCommManager() {
    }

    /**
     * [ZH_CN]获取实例
     */
    public static AMCommManager getInstance(){
        return InstanceHolder.INSTANCE;
    }
    /**
     * 内部静态类
     *
     */
    private static class InstanceHolder {public static final AMCommManager INSTANCE = new AMCommManager();}

    private String tag = "BTCommManager";

    /**
     * [ZH_CN]初始化通讯控制器
     * @param context
     */
    public void init(Context context){
        this.context = context;
        msgSubject = new AmMsgSubject();
    }

    public void disconnectDevice(){
    }

    public void msgErr(BluetoothDevice device) {
    }
    public Map getmap40DeviceConnected(){
        return LPCBTService.mapBluetooth40DeviceConnected;
    }
}
