/*
 * Holds one summary entry that puts activity totals, heart-rate figures and sleep fields together
 * in a single mutable bean, with a getter and setter per field. It has no userId or deviceId
 * field. Instead it carries deviceName, appVersion, summaryType and three free string slots.
 * Setters store values as given, so no total or count is ever derived from another.
 */
package com.brivaza.android.sdk.am.data;

/**
 * Every field starts at its Java default until set: 0 for the numbers and timestamps, and null for
 * the strings.
 */
public final class ActivitySummaryRecord {
	private int rowId;
	private long endTime;
	private String source;
	private int steps;
	/**
	 * sleepScore is an int with no range check, so negative or very large values are kept as
	 * given.
	 */
	private int sleepScore;
	private double distance;
	private double calories;
	private float speed;
	private int maxHeartRate;
	private int minHeartRate;
	private int avgHeartRate;
	/**
	 * summaryType is a plain string, and no set of allowed values is enforced here.
	 */
	private String summaryType;
	private String deviceName;
	private String appVersion;
	private String tag;
	/**
	 * updateTime is independent of startTime and endTime and changes only through setUpdateTime.
	 */
	private long updateTime;
	/**
	 * extra1, extra2 and extra3 are untyped string slots with no checks, and null is stored as is.
	 */
	private String extra1;
	private String extra2;
	private String extra3;
	/**
	 * startTime is declared after the extra fields but works like every other field; declaration
	 * order has no effect on behavior.
	 */
	private long startTime;
	/**
	 * sleepStart and sleepEnd are separate from startTime and endTime, so one record can carry a
	 * sleep window that differs from its activity window.
	 */
	private long sleepStart;
	private long sleepEnd;
	/**
	 * lightSleep and deepSleep are ints set independently, and their sum is never checked against
	 * sleepEnd minus sleepStart.
	 */
	private int lightSleep;
	private int deepSleep;
	/**
	 * sampleCount and heartRateCount are stored as given, and nothing ties avgHeartRate to
	 * heartRateCount: a count of 0 with an average of 70 is accepted.
	 */
	private int sampleCount;
	private int heartRateCount;

	public final int getRowId() {
		return this.rowId;
	}

	public final void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final long getUpdateTime() {
		return this.updateTime;
	}

	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public final String getSource() {
		return this.source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getSummaryType() {
		return this.summaryType;
	}

	public final void setSummaryType(String summaryType) {
		this.summaryType = summaryType;
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final String getAppVersion() {
		return this.appVersion;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final String getTag() {
		return this.tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final int getSteps() {
		return this.steps;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
	}

	public final int getSleepScore() {
		return this.sleepScore;
	}

	public final void setSleepScore(int sleepScore) {
		this.sleepScore = sleepScore;
	}

	public final double getDistance() {
		return this.distance;
	}

	public final void setDistance(double distance) {
		this.distance = distance;
	}

	public final double getCalories() {
		return this.calories;
	}

	public final void setCalories(double calories) {
		this.calories = calories;
	}

	public final float getSpeed() {
		return this.speed;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final int getMaxHeartRate() {
		return this.maxHeartRate;
	}

	public final void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	public final int getMinHeartRate() {
		return this.minHeartRate;
	}

	public final void setMinHeartRate(int minHeartRate) {
		this.minHeartRate = minHeartRate;
	}

	public final int getAvgHeartRate() {
		return this.avgHeartRate;
	}

	public final void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public final String getExtra1() {
		return this.extra1;
	}

	public final void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public final String getExtra2() {
		return this.extra2;
	}

	public final void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public final String getExtra3() {
		return this.extra3;
	}

	public final void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public final long getSleepStart() {
		return this.sleepStart;
	}

	public final void setSleepStart(long sleepStart) {
		this.sleepStart = sleepStart;
	}

	public final long getSleepEnd() {
		return this.sleepEnd;
	}

	public final void setSleepEnd(long sleepEnd) {
		this.sleepEnd = sleepEnd;
	}

	public final int getDeepSleep() {
		return this.deepSleep;
	}

	public final void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public final int getLightSleep() {
		return this.lightSleep;
	}

	public final void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public final int getSampleCount() {
		return this.sampleCount;
	}

	public final void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}

	public final int getHeartRateCount() {
		return this.heartRateCount;
	}

	public final void setHeartRateCount(int heartRateCount) {
		this.heartRateCount = heartRateCount;
	}
}
