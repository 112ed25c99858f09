/*
 * Holds one activity report entry in mutable fields, with a getter and setter per field. It covers
 * the same measurements as ActivityRecord plus syncTime, remark, tag and version. Setters store
 * values as passed, with no checks and no derived fields, and every field keeps its Java default
 * until set.
 */
package com.brivaza.android.sdk.am.data;

/**
 * Unlike ActivityRecord it has no duration field, so an interval length comes only from startTime
 * and endTime; for example, 5000 and 8000 give 3000 in whatever unit those values use.
 */
public final class ActivityReportRecord {
	/**
	 * rowId is an int that stays 0 until setRowId is called.
	 */
	private int rowId;
	private String userId;
	private String deviceId;
	private long startTime;
	private long endTime;
	private String source;
	private int steps;
	private double distance;
	private double calories;
	private float speed;
	private float heartRate;
	private String label;
	private int maxHeartRate;
	private int minHeartRate;
	/**
	 * avgHeartRate is a float here while maxHeartRate and minHeartRate are ints, so an average
	 * such as 72.5 keeps its fraction but the bounds cannot.
	 */
	private float avgHeartRate;
	/**
	 * syncTime is a separate long with no link to startTime or endTime, and only setSyncTime
	 * changes it.
	 */
	private long syncTime;
	private String remark;
	/**
	 * tag and version are free strings whose format is never checked; null is accepted and stored
	 * as given.
	 */
	private String tag;
	private String version;

	public final int getRowId() {
		return this.rowId;
	}

	public final void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getDeviceId() {
		return this.deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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

	public final String getSource() {
		return this.source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final int getSteps() {
		return this.steps;
	}

	public final void setSteps(int steps) {
		this.steps = steps;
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

	public final float getHeartRate() {
		return this.heartRate;
	}

	public final void setHeartRate(float heartRate) {
		this.heartRate = heartRate;
	}

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(String label) {
		this.label = label;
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

	public final float getAvgHeartRate() {
		return this.avgHeartRate;
	}

	public final void setAvgHeartRate(float avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public final long getSyncTime() {
		return this.syncTime;
	}

	public final void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public final String getRemark() {
		return this.remark;
	}

	public final void setRemark(String remark) {
		this.remark = remark;
	}

	public final String getTag() {
		return this.tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getVersion() {
		return this.version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}
}
