/*
 * Holds one five-minute sleep slot from parseSleepData: its date-time string and the raw grade
 * byte, from 0 to 255.
 */
package com.brivaza.android.sdk.am.parser;

public final class SectionRecord {
	private String time;
	private int grade;

	public final String getTime() {
		return time;
	}

	public final void setGrade(int grade) {
		this.grade = grade;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final int getGrade() {
		return grade;
	}
}
