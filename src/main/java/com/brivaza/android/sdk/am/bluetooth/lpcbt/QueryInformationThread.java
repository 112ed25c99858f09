/*
 * Hands control.queryInformation the joined settings payload, reading owner.pending when the
 * thread runs after the sequence 32 frame.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class QueryInformationThread extends Thread {
private final AM3SProtocol owner;

QueryInformationThread(final AM3SProtocol owner) {
    super();
    this.owner = owner;
}

public final void run() {
    owner.control.queryInformation(owner.pending);
}
}
