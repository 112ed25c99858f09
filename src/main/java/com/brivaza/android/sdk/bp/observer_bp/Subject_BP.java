/*
 * Holds the listener for blood pressure events and passes each event on to it. attach clears the
 * vector before it adds, so at most one observer is held, and a new attach replaces the old one.
 * Each notify method walks a copy from observers() and calls the matching Interface_Observer_BP
 * method, so a listener that attaches or detaches inside a callback only changes later
 * notifications. With no observer attached, every notify call does nothing.
 */
package com.brivaza.android.sdk.bp.observer_bp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * BP 观察者模式
 */
public class Subject_BP {

    private Vector observers;

    public Subject_BP() {
        observers = new Vector();
    }

    // 为目标设置观察者，只保留最新的一个
    public void attach(Interface_Observer_BP o) {

        // Example: attach(a) then attach(b) leaves only b; a later detach(a) changes nothing,
        // since a is already gone.
        observers.clear();
        observers.add(o);
    }

    // 为目标删除观察者
    public void detach(Interface_Observer_BP o) {
        // Removes the observer only if it is the one held; otherwise the vector stays as it is.
        observers.remove(o);
    }

    // 获取所有的观察者
    public Enumeration observers() {
        // Vector.clone is synchronized, so the copy is taken whole even if another thread calls
        // attach at the same time.
        return ((Vector) observers.clone()).elements();
    }

    public void notifyObserverErrorMsg(int errorcode) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgError(errorcode);
    }

    public void notifyObserverInden() {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgInden();
    }

    public void notifyObserverPressure(int pressure) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgPressure(pressure);
    }

    public void notifyObserverAngle(int angle) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgAngle(angle);
    }

    /**
     * The pulse array goes to the listener by reference; changes the listener makes to it are
     * visible to the caller.
     */
    public void notifyObserverMeasure(int pressure, int[] pulse,
            boolean irregular) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgMeasure(pressure,
                    pulse, irregular);
    }

    public void notifyObserverResult(int[] data) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgResult(data);
    }

    public void notifyObserverUserStatus(int value) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgUserStatus(value);
    }

    public void notifyObserverBattery(int value) {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgBattery(value);
    }

    public void notifyObserverPowerOff() {
        Enumeration e = observers();
        while(e.hasMoreElements()){
            ((Interface_Observer_BP) e.nextElement()).msgPowerOff();

        }
    }

    /**
     * Zore in these two names maps to msgZeroIng and msgZeroOver on the interface.
     */
    public void notifyObserverZoreIng() {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgZeroIng();
    }

    public void notifyObserverZoreOver() {
        for (Enumeration e = observers(); e.hasMoreElements();)
            ((Interface_Observer_BP) e.nextElement()).msgZeroOver();
    }

}
