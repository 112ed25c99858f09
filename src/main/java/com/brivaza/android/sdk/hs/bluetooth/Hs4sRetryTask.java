/*
 * Reconnects the HS4S control to a stored device address and name when run, unless the control has
 * been cancelled in the meantime.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class Hs4sRetryTask implements Runnable
{

	final Hs4sControl control;
	private final String deviceName;
	private final String deviceAddress;

	Hs4sRetryTask( Hs4sControl hs4sControl, String address, String name )
	{
		control = hs4sControl;
		deviceAddress = address;
		deviceName = name;
	}

	@Override
	public final void run()
	{

		// The cancelled flag is checked when the task runs, not when it is scheduled.
		if ( !control.cancelled )
			Hs4sControl.connect( control, deviceAddress, deviceName );
	}
}
