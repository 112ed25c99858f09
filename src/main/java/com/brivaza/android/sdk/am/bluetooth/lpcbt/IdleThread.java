/*
 * Thread that onReceive starts after acknowledging a 0xD5 reply; its run method has an empty body.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class IdleThread extends Thread
{
	private final AM3SProtocol owner;

	IdleThread(final AM3SProtocol owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
	}
}
