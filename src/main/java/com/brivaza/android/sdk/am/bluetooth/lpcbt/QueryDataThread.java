/*
 * Passes control.queryData the last received frame through payloadOf, reading owner.received when
 * the thread runs rather than when it starts.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class QueryDataThread extends Thread {
private final AM3SProtocol owner;

QueryDataThread(final AM3SProtocol owner) {
    super();
    this.owner = owner;
}

public final void run() {
    owner.control.queryData(AM3SProtocol.payloadOf(owner.received));
}
}
