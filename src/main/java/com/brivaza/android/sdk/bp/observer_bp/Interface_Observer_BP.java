/*
 * Callbacks a blood pressure listener implements. Subject_BP calls each one from its matching
 * notify method, for example notifyObserverZoreIng calls msgZeroIng.
 */
package com.brivaza.android.sdk.bp.observer_bp;

/**
 * 血压记观察者模式
 */
public interface Interface_Observer_BP {

    /**
     * 错误信息
     * @param errorcode errorcode
     */
    void msgError(int errorcode);

    void msgInden();

    // 获取压力值
    void msgPressure(int pressure);

    // 获取角度值
    void msgAngle(int angle);

    // 测量中(获取测量值)
    void msgMeasure(int pressure, int[] pulse, boolean irregular);

    // 测量结果
    void msgResult(int[] data);

    void msgUserStatus(int value);

    // 电池
    void msgBattery(int value);

    // 设备关机
    void msgPowerOff();

    void msgZeroIng();

    void msgZeroOver();

}
