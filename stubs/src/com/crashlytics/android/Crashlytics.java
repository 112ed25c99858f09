package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics (crash reporting, a Fabric kit; not served by any registry): does nothing. */
public class Crashlytics extends Kit {
}
