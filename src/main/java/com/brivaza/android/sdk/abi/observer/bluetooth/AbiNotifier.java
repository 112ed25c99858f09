/*
 * Callback contract through which ABI-mode device events are pushed: state changes such as power
 * off, measure finish and the ZoreIng and ZoreOver steps, single int readings, measurement
 * progress with an int array and a result array. All methods but notifyObserverUserStatus take an
 * Object first.
 */
package com.brivaza.android.sdk.abi.observer.bluetooth;

public interface AbiNotifier {
    public abstract void notifyObserverPowerOff(Object object);

    public abstract void notifyObserverMeasureFinish(Object object);

    public abstract void notifyObserverMeasure(Object object, int value,
                                               int[] data, boolean res);

    public abstract void notifyObserverAngle(Object object, int value);

    public abstract void notifyObserverPressure(Object object, int value);

    public abstract void notifyObserverResult(Object object, int[] result);

    public abstract void notifyObserverErrorMsg(Object object, int value);

    public abstract void notifyObserverZoreIng(Object object);

    public abstract void notifyObserverZoreOver(Object object);

    public abstract void notifyObserverUserStatus(int value);
}
