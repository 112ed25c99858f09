/*
 * Callbacks for incoming packets, one per message kind, each receiving that message's raw bytes.
 */
package com.brivaza.android.sdk.bg.listener;

public interface PacketListener {
	public void msgEE(byte[] data);
	public void msg2C(byte[] data);
	public void msg33(byte[] data);
	public void msg34(byte[] data);
	public void msg35(byte[] data);
	public void msg36(byte[] data);
	public void msg39(byte[] data);
	public void msg3A(byte[] data);
}
