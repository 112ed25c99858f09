/*
 * Refreshes the stored access token on a background thread. It reads email, Host, client_id and
 * client_secret from the private preferences named by the user prefix plus "userinfo", using
 * Config.defaultHost when no host is stored. It then requests a token with them and saves the
 * access token, refresh token and expiry through ApiClient.saveToken only when the result code is
 * "100" and an access token came back.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.ApiResponse;
import com.brivaza.android.sdk.common.Config;

//授权更新
final class Hs4sAuthTask extends Thread
{

	private final String userPrefix;
	private final Context context;
	final Hs4sControl control;

	Hs4sAuthTask( Hs4sControl hs4sControl, Context ctx, String prefix )
	{
		super( );
		control = hs4sControl;
		context = ctx;
		userPrefix = prefix;
	}

	@Override
	public final void run()
	{
		ApiClient apiClient;
		ApiResponse response;
		// A prefix "u1" reads the file "u1userinfo"; a null prefix becomes "nulluserinfo" through
		// String.valueOf. Mode 0 is MODE_PRIVATE.
		String email = context.getSharedPreferences( (new StringBuilder( String.valueOf( userPrefix ) )).append( "userinfo" ).toString( ), 0 )
				.getString( "email", "" );
		String host = context.getSharedPreferences( (new StringBuilder( String.valueOf( userPrefix ) )).append( "userinfo" ).toString( ), 0 )
				.getString( "Host", "" );
		// An empty stored host, or none at all, falls back to the default host.
		if ( "".equals( host ) )
		{
			host = Config.defaultHost;
		}
		String clientId = context.getSharedPreferences( (new StringBuilder( String.valueOf( userPrefix ) )).append( "userinfo" ).toString( ), 0 )
				.getString( "client_id", "" );
		String clientSecret = context.getSharedPreferences( (new StringBuilder( String.valueOf( userPrefix ) )).append( "userinfo" ).toString( ), 0 )
				.getString( "client_secret", "" );
		apiClient = new ApiClient( context );
		// A fresh response is in place before the request, so the result check below still has an
		// object to read when requestToken throws.
		response = new ApiResponse( );

		try
		{
			response = apiClient.requestToken( clientId, clientSecret, email, host );
		}
		catch ( Exception exception )
		{
			exception.printStackTrace( );
		}
		// The result code is compared as the string "100"; any other code leaves the saved token
		// unchanged.
		if ( "100".equals( response.getResultCode() ) && response.getAccessToken( ) != null )
			ApiClient.saveToken( context, null, response.getAccessToken(), null, response.getRefreshToken(), response.getExpiresIn(), null, null,
					null );
	}
}
