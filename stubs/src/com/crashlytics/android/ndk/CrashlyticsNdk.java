package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics NDK (native crash reporting, a Fabric kit; not served by any registry): does nothing. */
public class CrashlyticsNdk extends Kit {
}
