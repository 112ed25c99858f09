package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit (crash reporting): the type of the kits that Fabric.with() takes. */
public abstract class Kit {
}
