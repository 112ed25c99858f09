package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ActivityDataThread extends Thread {

	final LpcbtCommand owner;
	ActivityDataThread(LpcbtCommand cmdRef) { super(); this.owner = cmdRef; }
	
	@Override
	public final void run() {
		this.owner.callback.startActivityDatas();
	}
}
