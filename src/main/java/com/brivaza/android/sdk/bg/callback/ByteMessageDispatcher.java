/*
 * Fans raw byte arrays out to every ByteMessageListener held in a Vector, in registration order.
 */
package com.brivaza.android.sdk.bg.callback;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteMessageDispatcher {

	private Vector listeners = new Vector();

	public final void addListener(ByteMessageListener listener) {
		this.listeners.add(listener);
	}

	public final void notifyListeners(byte[] data) {
		// Iterates over a clone, so a listener can add or remove listeners during delivery. The
		// current pass still reaches exactly those registered when it began.
		Enumeration enu2 = ((Vector) this.listeners.clone()).elements();
		while (enu2.hasMoreElements()) {
			((ByteMessageListener) enu2.nextElement()).msgByte(data);
		}
	}

	public final void removeListener(ByteMessageListener listener) {
		this.listeners.remove(listener);
	}
}
