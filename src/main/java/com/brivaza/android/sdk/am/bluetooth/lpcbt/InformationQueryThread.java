/*
 * Runs on its own thread and passes the owner's payloadBuffer, as it stands when the thread runs,
 * to queryInformation.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class InformationQueryThread extends Thread {

	final LpcbtCommand owner;
	InformationQueryThread(LpcbtCommand commandFrame) { super(); this.owner = commandFrame; }
	
	@Override
	public final void run() {
		this.owner.callback.queryInformation(this.owner.payloadBuffer);
	}
}
