package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {
private final AM3SProtocol owner;

ReadyUpdateThread(final AM3SProtocol owner) {
    super();
    this.owner = owner;
}

public final void run() {
    owner.control.readyUpdate();
}
}
