/*
 * Holds disconnect listeners in attach order, duplicates included; listeners() enumerates a copy
 * of the list, so listeners attached afterwards don't appear in an enumeration already taken.
 */
package com.brivaza.android.sdk.bg.listener;

import java.util.Enumeration;
import java.util.Vector;

public final class DisconnectListenerList {
	private Vector listeners = null;

	public final Enumeration listeners() {
		return ((Vector) listeners.clone()).elements();
	}

	public final void attach(DisconnectListener listener) {
		listeners.add(listener);
	}

	public DisconnectListenerList() {
		listeners = new Vector();
	}
}
