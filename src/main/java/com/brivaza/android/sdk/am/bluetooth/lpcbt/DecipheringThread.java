package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class DecipheringThread extends Thread {

	private final AM3SProtocol owner;
	private final byte[] data;

	DecipheringThread(final AM3SProtocol owner, final byte[] data) {
		super();
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		owner.control.deciphering(this.data);
	}
}
