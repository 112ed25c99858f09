/*
 * Calls control.startActivityDatas on its own thread; onReceive starts it when an 0xAB reply opens
 * a transfer.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ActivityStartThread extends Thread {
final AM3SProtocol owner;

ActivityStartThread(AM3SProtocol protocol) {
    super();
    owner = protocol;
}

public final void run() {
    owner.control.startActivityDatas();
}
}
