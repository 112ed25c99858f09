package com.brivaza.android.sdk.bp.observer_bp3;

import com.brivaza.android.sdk.bp.observer_bp.Interface_Observer_BP;

/**
 * The USB blood pressure monitor's observer: the Bluetooth monitor's events, plus the device's
 * own start (0x31) and restart (0xFF) frames.
 */
public interface Interface_Observer_BP3 extends Interface_Observer_BP {

    void msgStart();

    void msgRestart();
}
