package com.brivaza.android.sdk.hs.bluetooth;

import android.content.DialogInterface;

/**
 * Cancelling the HS4S consent dialog reports status 7.
 */
final class AuthDialogCancelListener implements DialogInterface.OnCancelListener
{

	final Hs4sAuthDialogThread task;

	AuthDialogCancelListener( Hs4sAuthDialogThread dialogThread )
	{
		task = dialogThread;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		task.control.notifyUserStatus( 7 );
	}
}
