package com.brivaza.android.sdk.common;

import java.util.TimeZone;

/** Time helpers that the device records share. */
public class TimeUtil {

	/** The phone's offset from UTC now, in hours, daylight saving included (UTC+5:30 gives 5.5). */
	public static float getTimeZone() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
	}

	/** Seconds since 1970. */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/** The phone's id for the records of the scales (HS4S): its serial as the system gives it. */
	public static String getDeviceId() {
		return android.os.Build.SERIAL;
	}

	/** A reading's id: the device's MAC, the time (seconds) and the value. */
	public static String makeRecordId(String mac, long timestamp, float value) {
		return mac + "_" + timestamp + "_" + value;
	}
}
