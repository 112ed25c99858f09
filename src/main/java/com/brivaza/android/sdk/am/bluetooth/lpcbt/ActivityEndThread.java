/*
 * Calls control.endActivityDatas on its own thread; onReceive starts it on an 0xAE reply.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class ActivityEndThread extends Thread
{
	private final AM3SProtocol owner;

	ActivityEndThread(final AM3SProtocol owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		owner.control.endActivityDatas();
	}
}
