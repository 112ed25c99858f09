package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;

/**
 * After OK in the consent dialog: sends the user's consent with the stored token and broadcasts
 * the status; 1 to 4 then fetch the upload token.
 */
final class Hs4sAuthRetryThread extends Thread
{

	final AuthDialogClickListener listener;
	private final Context context;
	private final String appId;
	private final String appKey;
	private final String userPrefix;

	Hs4sAuthRetryThread( AuthDialogClickListener clickListener, Context ctx, String id, String key, String prefix )
	{
		listener = clickListener;
		context = ctx;
		appId = id;
		appKey = key;
		userPrefix = prefix;
	}

	@Override
	public final void run()
	{
		Hs4sControl control = listener.task.control;
		try
		{
			String token = new ApiClient( context ).getToken( );
			int status = ApiClient.send( context, appId, appKey, userPrefix, "OpenApiWeight", token );
			control.notifyUserStatus( status );
			if ( status >= 1 && status <= 4 )
				new Hs4sAuthTask( control, context, userPrefix ).start( );
		}
		catch ( Exception exception )
		{
			control.notifyUserStatus( 8 );
		}
	}
}
