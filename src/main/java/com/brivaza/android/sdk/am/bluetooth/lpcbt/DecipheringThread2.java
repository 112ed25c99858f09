package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class DecipheringThread2 extends Thread {
	private final byte[] data;
	
	final LpcbtCommand owner;
	
	DecipheringThread2(LpcbtCommand owner, byte[] data) {
		super();
		this.owner = owner;
		this.data = data;
	}
	
	@Override
	public final void run() {
		this.owner.callback.deciphering(this.data);
	}
}
