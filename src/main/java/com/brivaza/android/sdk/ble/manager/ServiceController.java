/*
 * Operations a bound client uses to initialise LPCBT, set the Context and obtain the LPCBTService.
 */
package com.brivaza.android.sdk.ble.manager;

import android.content.Context;

public interface ServiceController
{

    public abstract void initLpcbt();

    public abstract void setContext(Context context);

    public abstract LPCBTService getService();
}
