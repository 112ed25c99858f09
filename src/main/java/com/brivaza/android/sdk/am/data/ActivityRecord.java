/*
 * Holds one activity entry in mutable fields, each read and written through its own getter and
 * setter pair. No setter checks or derives anything, so null strings, negative counts, or an end
 * time earlier than the start time are stored exactly as given.
 */
package com.brivaza.android.sdk.am.data;

/**
 * Every field starts at its Java default (0, 0.0 or null) and keeps it until its setter is called.
 */
public final class ActivityRecord {
	/**
	 * rowId stays 0 until setRowId is called; no accessor assigns it automatically.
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
	/**
	 * heartRate is a float reading kept alongside the integer max, min and average values, and
	 * nothing here keeps them consistent: maxHeartRate 90 with minHeartRate 120 is accepted.
	 */
	private float heartRate;
	private String label;
	private int maxHeartRate;
	private int minHeartRate;
	/**
	 * avgHeartRate is an int here, while ActivityReportRecord and SleepRecord keep it as a float.
	 */
	private int avgHeartRate;
	/**
	 * duration is stored on its own, so changing startTime or endTime leaves it unchanged; a
	 * record with start 1000 and end 4000 can still report any duration that was set.
	 */
	private long duration;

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

	public final int getAvgHeartRate() {
		return this.avgHeartRate;
	}

	public final void setAvgHeartRate(int avgHeartRate) {
		this.avgHeartRate = avgHeartRate;
	}

	public final long getDuration() {
		return this.duration;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}
}
