/*
 * Plain holder that pairs a date string with a type, steps, calorie and a float distance, each
 * read and written through a getter and a setter.
 */
package com.brivaza.android.sdk.am.parser;

public final class ReportRecord {
	private String date;
	private int type;
	private int steps;
	private int calorie;
	private float distance;

	public final int getType() {
		return type;
	}

	public final void setDistance(float distance) {
		this.distance = distance;
	}

	public final void setType(int type) {
		this.type = 2;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final String getDate() {
		return date;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
	}

	public final int getSteps() {
		return steps;
	}

	public final void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public final float getDistance() {
		return distance;
	}

	public final int getCalorie() {
		return calorie;
	}
}
