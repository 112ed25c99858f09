package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {

	final LpcbtCommand owner;
	ReadyUpdateThread(LpcbtCommand commandFrame) {
		super();
		this.owner = commandFrame;
	}
	
	@Override
	public final void run() {
		this.owner.callback.readyUpdate();

	}
}
