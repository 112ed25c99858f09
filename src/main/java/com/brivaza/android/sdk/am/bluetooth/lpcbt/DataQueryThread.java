/*
 * Runs on its own thread and hands the callback's queryData the payload of the owner's
 * lastResponse, read when the thread runs.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class DataQueryThread extends Thread {

	final LpcbtCommand owner;

	DataQueryThread(LpcbtCommand commandFrame) { super(); this.owner = commandFrame; }
	@Override
	public final void run() {
		this.owner.callback.queryData(LpcbtCommand.responsePayload(this.owner, this.owner.lastResponse));
	}

}
