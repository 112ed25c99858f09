/*
 * Holds one five-minute activity slot decoded by parseActivityData: its date-time string and the
 * step and calorie values, each read from two big-endian bytes.
 */
package com.brivaza.android.sdk.am.parser;

public final class ActivityRecord {
	private String time;
	private int steps;
	private int calorie;

	public final String getTime() {
		return time;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final int getSteps() {
		return steps;
	}

	public final void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public final int getCalorie() {
		return calorie;
	}
}
