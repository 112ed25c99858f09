/*
 * Handles a click on the authorization dialog's positive button by starting a new
 * Hs4sAuthRetryThread with the context, app id, key and user prefix given when it was built; the
 * dialog and button arguments are ignored.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.content.Context;
import android.content.DialogInterface;

final class AuthDialogClickListener
        implements android.content.DialogInterface.OnClickListener
{

    private final String appId;
    private final Context context;
    private final String appKey;
    private final String userPrefix;
    /**
     * The dialog thread that created this listener; it is passed to no other code here.
     */
    final Hs4sAuthDialogThread task;

    AuthDialogClickListener( Hs4sAuthDialogThread dialogThread, Context ctx, String id, String key, String prefix )
    {
        super();
        task = dialogThread;
        context = ctx;
        appId = id;
        appKey = key;
        userPrefix = prefix;
    }

    @Override
    public final void onClick( DialogInterface dialogInterface, int i )
    {
        Hs4sAuthRetryThread retryThread = new Hs4sAuthRetryThread( this, context, appId, appKey, userPrefix );
        retryThread.start( );
    }
}
