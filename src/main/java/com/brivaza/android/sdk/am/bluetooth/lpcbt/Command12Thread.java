/*
 * Sends opcode 12 and clears syncingStage; onReceive starts it when the first stage frame already
 * has sequence 0.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class Command12Thread extends Thread {
    private final AM3SProtocol owner;

    Command12Thread(final AM3SProtocol owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        owner.sendOpcode((byte) 12);
        owner.syncingStage = false;
    }
}
