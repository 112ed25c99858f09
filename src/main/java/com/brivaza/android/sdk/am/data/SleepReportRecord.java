/*
 * Holds one sleep report entry as a mutable bean with a getter and setter per field. It adds
 * syncTime and remark to the sleep interval and movement totals. It has no heart-rate fields, and
 * setters store values as given without checks.
 */
package com.brivaza.android.sdk.am.data;

public final class SleepReportRecord {
	/**
	 * rowId stays 0 until setRowId is called.
	 */
	private int rowId;
	private String userId;
	private String deviceId;
	private long startTime;
	private long endTime;
	private String source;
	/**
	 * steps, distance, calories and speed default to 0 and are stored as given; speed is not tied
	 * to distance over the interval.
	 */
	private int steps;
	private double distance;
	private double calories;
	private float speed;
	/**
	 * syncTime is independent of startTime and endTime and changes only through setSyncTime.
	 */
	private long syncTime;
	/**
	 * label and remark accept null as well as any string.
	 */
	private String label;
	private String remark;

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

	public final String getLabel() {
		return this.label;
	}

	public final void setLabel(String label) {
		this.label = label;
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
}
