/*
 * Reports a device error to every registered BluetoothErrorListener, in order of registration, on
 * the calling thread.
 */
package com.brivaza.android.sdk.hs.listener;

import android.bluetooth.BluetoothDevice;

import java.util.Enumeration;
import java.util.Vector;

public final class ErrorNotifier {

	private Vector listeners = new Vector();

	public final void addListener(BluetoothErrorListener listener)
	{
		this.listeners.add(listener);
	}

	public final void notifyMsgErr(BluetoothDevice device)
	{
		// Iterates a clone of the list, so a listener registered from inside msgErr is called only
		// on later errors; a thrown exception skips the remaining listeners.
		for (Enumeration listeners = ((Vector)this.listeners.clone()).elements(); listeners.hasMoreElements(); ) {
			BluetoothErrorListener listener = (BluetoothErrorListener)listeners.nextElement();
			listener.msgErr(device);
		}
	}
}
