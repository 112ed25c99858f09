/*
 * Holds the single WiFiCommManager, created once when this class is first loaded.
 */
package com.brivaza.android.sdk.hs.wifi;

final class WiFiCommHolder {
	static final WiFiCommManager instance = new WiFiCommManager((byte) 0);
}
