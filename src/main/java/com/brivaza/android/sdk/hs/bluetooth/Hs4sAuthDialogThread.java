/*
 * Fetches the app's authorization text through ApiClient and shows it in an AlertDialog on this
 * worker thread. The message is the result's message, then "Authorization : ", then each entry's
 * name and description. The OK button hands off to AuthDialogClickListener, which starts a retry
 * with the same app id, key and the control's userId; cancelling goes to AuthDialogCancelListener.
 * If the fetch fails, a MSG_HS4S_USER_DATA broadcast with extra 8 is sent through the control's
 * shared intent and context.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthEntry;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

//授权弹窗提醒
final class Hs4sAuthDialogThread extends Thread
{

	private final Context context;
	private final String appKey;
	private final String appId;
	final Hs4sControl control;

	Hs4sAuthDialogThread( Hs4sControl hs4sControl, Context ctx, String id, String key )
	{
		super( );
		control = hs4sControl;
		context = ctx;
		appId = id;
		appKey = key;
	}

	@Override
	public final void run()
	{
		// The user id is read once, when the thread starts, and passed to the OK listener as its
		// user prefix.
		final String user_id = control.userId;
		final ApiClient apiclient = new ApiClient( context );
		String message = "";
		AuthResult ar = null;
		try
		{
			ar = apiclient.getAuthorization( appId, appKey );
			final ArrayList list = ar.getEntries( );
			if ( list != null && list.size( ) > 0 )
			{
				int i = 0;
				while ( i < list.size( ) )
				{
					final AuthEntry ae = (AuthEntry) list.get( i );
					// Two entries A/d1 and B/d2 build "A:\nd1\nB:\nd2\n"; String.valueOf turns a
					// null name or description into the text "null".
					message = (String.valueOf( message )).concat( String.valueOf( ae.getName( ) ) ).concat( ":\n" ).concat( String.valueOf( ae.getDescription( ) ) )
							.concat( "\n" );
					i++;
				}
			}
			// The result's own message goes first, directly followed by "Authorization : \n" and
			// the entry lines.
			message = new StringBuilder( String.valueOf( ar.getMessage( ) ) ).append( "Authorization : \n" ).append( message ).toString( );
		}
		catch ( final Exception exception )
		{
			// Any fetch failure broadcasts MSG_HS4S_USER_DATA with extra 8; with no result there is
			// no dialog.
			control.intent = new Intent( Hs4sControl.MSG_HS4S_USER_DATA );
			control.intent.putExtra( Hs4sControl.MSG_HS4S_USER_DATA_EXTRA, 8 );
			control.context.sendBroadcast( control.intent );
		}
		// ar is null when getAuthorization threw or returned null; an exception after ar was set
		// still sends the broadcast, and the dialog then shows with the message built so far.
		if ( ar == null )
		{
			return;
		}
		// A looper lets this worker thread build and show the dialog. loop() then blocks here to
		// handle its events until the dialog is dismissed.
		Looper.prepare( );
		final Looper looper = Looper.myLooper( );
		AlertDialog dialog = (new AlertDialog.Builder( context ))
				.setTitle( ar.getTitle( ) )
				.setMessage( message )
				.setPositiveButton( "OK", new AuthDialogClickListener( this, context, appId, appKey, user_id ) )
				.setOnCancelListener( new AuthDialogCancelListener( this ) )
				.show( );
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener( )
		{
			public void onDismiss( DialogInterface d )
			{
				// Quitting the looper ends Looper.loop() below, so run() returns and the thread
				// can finish.
				looper.quit( );
			}
		} );
		Looper.loop( );
	}
}
