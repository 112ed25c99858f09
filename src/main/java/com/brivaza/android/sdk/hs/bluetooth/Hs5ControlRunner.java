/*
 * Sends the HS5 control's acknowledgement from its own thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class Hs5ControlRunner extends Thread
{

	final HS5Control control;

	Hs5ControlRunner( HS5Control hs5Control )
	{
		super( );
		control = hs5Control;
	}

	@Override
	public final void run()
	{
		control.sendAck( );
	}
}
