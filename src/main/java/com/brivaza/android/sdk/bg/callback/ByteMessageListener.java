/*
 * Callback that receives each byte array passed to ByteMessageDispatcher.notifyListeners.
 */
package com.brivaza.android.sdk.bg.callback;

public interface ByteMessageListener {
	public abstract void msgByte(byte[] res);
}
