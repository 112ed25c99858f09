/*
 * Tells the HS3 control's observers of user status 8 from its own thread.
 */
package com.brivaza.android.sdk.hs.bluetooth;

final class Hs3Status8Notifier extends Thread
{

	final HS3Control control;

	Hs3Status8Notifier( HS3Control hs3Control )
	{
		super( );
		control = hs3Control;
	}

	@Override
	public final void run()
	{
		control.hs3Subject.notifyObserverUserStatus( 8 );
	}
}
