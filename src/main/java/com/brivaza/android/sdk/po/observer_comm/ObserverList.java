/*
 * Holds registered connect/disconnect listeners in a Vector and hands out an enumeration over a
 * shallow copy of that Vector.
 */
package com.brivaza.android.sdk.po.observer_comm;

import java.util.Enumeration;
import java.util.Vector;

public final class ObserverList {

	private Vector observers = new Vector();

	/**
	 * Because the Vector is cloned first, adding observers while a caller iterates does not
	 * disturb that enumeration.
	 */
	public final Enumeration getObservers() { return ((Vector) observers.clone()).elements(); }

	public final void addObserver(Interface_Observer_CommMsg_PO s) { observers.add(s); }
}
