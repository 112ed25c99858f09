/*
 * Formats milliseconds as zero-padded MM:SS and drops the leftover milliseconds. For example,
 * 75500 gives 01:15. Minutes are not capped, so 3723000 gives 62:03.
 */
package com.o12s.musiccare.utils;

public class TimeHelper {
	public static String formatTime(int milliToFormat) {
		int secondesTotal = milliToFormat / 1000;
		long minutes = secondesTotal / 60;
		long secondes = secondesTotal % 60;
		return ((minutes > 9 ? "" : "0") + minutes + ":" + (secondes > 9 ? ""
				: "0") + secondes);
	}
}
