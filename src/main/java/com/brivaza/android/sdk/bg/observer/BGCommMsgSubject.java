/*
 * Keeps observers of connection messages and tells each, in attach order, about a device
 * disconnect identified by MAC and name. notifyDeviceDisconnect walks a clone of the list, so
 * observers added while it runs are not reached in that pass; observers can only be added, never
 * removed.
 */
package com.brivaza.android.sdk.bg.observer;

import java.util.Enumeration;
import java.util.Vector;

public final class BGCommMsgSubject {
	private Vector observers = null;

	public final Enumeration observers() {
		return ((Vector) observers.clone()).elements();
	}

	public final void attach(Interface_Observer_BGCoomMsg observer) {
		observers.add(observer);
	}

	public final void notifyDeviceDisconnect(String sMac, String sName) {
		Enumeration enumeration = null;
		Interface_Observer_BGCoomMsg interface_observer_bgcoommsg = null;
		for (enumeration = observers(); enumeration.hasMoreElements();) {
			interface_observer_bgcoommsg = (Interface_Observer_BGCoomMsg) enumeration
					.nextElement();
			interface_observer_bgcoommsg.msgDeviceDisconnect_Bg(sMac, sName);
		}

	}

	public BGCommMsgSubject() {
		observers = new Vector();
	}
}
