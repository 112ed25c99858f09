/*
 * After a one-second pause, marks a code as required, but only if none is required yet and
 * identification_new() returns true.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

final class DelayedIdentifyThread extends Thread {
	
	final BG1Control control;
	
	DelayedIdentifyThread(BG1Control control) {
		this.control=control;
	}
	
	@Override
	public final void run() {
		SystemClock.sleep(1000L);
		
		if (!control.codeRequired && control.identification_new()) {
			BG1Control.setCodeRequired(control, true);	
		}
	}
}
