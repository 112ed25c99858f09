package com.brivaza.android.sdk.common;

/**
 * The SDK's settings for the vendor's cloud. The first commit holds neither the host nor the key: the host comes
 * from the system property brivaza.cloud.host (the tests and runs here point it at the stand-in server), the key
 * stays empty.
 */
public class Config {

	/** The cloud's host (a base URL, or a host name for https), used when the user's preferences hold none. */
	public static String defaultHost = System.getProperty("brivaza.cloud.host", "");

	public static String key = "";
}
