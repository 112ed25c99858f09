/*
 * Plain pair of a date string and an integer value; OfflineRecordParser reads its package-private
 * fields directly.
 */
package com.brivaza.android.sdk.bg.bluetooth;

public final class OfflineRecord {
	String date;

	int value;

	public OfflineRecord() {
	}

	public OfflineRecord(final String date, final int value) {
		this.date = date;
		this.value = value;
	};
}
