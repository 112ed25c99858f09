/*
 * Timer task that calls the control's linkHold each time the timer fires.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import java.util.TimerTask;

final class LinkHoldTask extends TimerTask
{
	LinkHoldTask(BG5Control bg5control)
	{
		control = bg5control;
	}

	final BG5Control control;
	
	@Override
	public final void run()
	{
		control.linkHold();
	}
}
