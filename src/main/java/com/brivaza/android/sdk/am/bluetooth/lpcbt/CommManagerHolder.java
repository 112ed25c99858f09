/*
 * Holds one AMCommManager, built with byte 0 when this class is first initialized.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class CommManagerHolder {
	static final AMCommManager MANAGER = new AMCommManager((byte) 0);
}
