/*
 * Delivers a boolean Wi-Fi setup outcome to every attached Interface_Observer_HS5BT in attach
 * order, iterating a snapshot so that an attach or detach during delivery takes effect only on the
 * next call.
 */
package com.brivaza.android.sdk.hs.observer_hs5;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_HS5BT {

	private Vector observers = new Vector();

	public void attach(Interface_Observer_HS5BT observer_hs) {
		this.observers.add(observer_hs);
	}

	/**
	 * Removes only the first equal entry.
	 */
	public void detach(Interface_Observer_HS5BT observer_hs) {
		this.observers.remove(observer_hs);
	}

	public void notifyObserverResult(boolean state) {
		for (Enumeration observers = observers(); observers
				.hasMoreElements();) {
			Interface_Observer_HS5BT observer = (Interface_Observer_HS5BT) observers
					.nextElement();
			observer.msgSetWiFIResult(state);
		}
	}

	public Enumeration observers() {
		return ((Vector) this.observers.clone()).elements();
	}
}
