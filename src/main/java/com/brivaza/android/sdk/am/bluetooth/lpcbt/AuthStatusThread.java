package com.brivaza.android.sdk.am.bluetooth.lpcbt;

/**
 * Reports the result of the consent dialog's authorization to the AM3 observer, off the thread
 * that asked for it.
 */
final class AuthStatusThread extends Thread {
	final AuthOpenThread openThread;
	private final int status;

	AuthStatusThread(AuthOpenThread openThread, int status) {
		this.openThread = openThread;
		this.status = status;
	}

	public void run() {
		this.openThread.listener.dialogThread.control.observer.msgUserStatus_AM3(this.status);
	}
}
