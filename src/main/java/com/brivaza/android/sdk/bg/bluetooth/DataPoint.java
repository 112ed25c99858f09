/*
 * Mutable holder that pairs a date string with an integer value; JsonBuilder fills it from string
 * pairs and reads it back when writing JSON.
 */
package com.brivaza.android.sdk.bg.bluetooth;

public final class DataPoint {

	String date;
	int value;

	public final String getDate() {
		return this.date;
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final int getValue() {
		return this.value;
	}

}
