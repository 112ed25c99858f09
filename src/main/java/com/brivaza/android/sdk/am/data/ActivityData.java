package com.brivaza.android.sdk.am.data;

/** One TB_AM_Activity row (a five-minute slot) on its way to the cloud. */
public final class ActivityData extends AmUploadData {
	private float calorie;
	private int stepLength;
	private int steps;
	private int sumCalorie;
	private int sumSteps;
	private long measureTime;

	public final void setCalorie(float calorie) { this.calorie = calorie; }
	public final void setStepLength(int stepLength) { this.stepLength = stepLength; }
	public final void setSteps(int steps) { this.steps = steps; }
	public final void setSumCalorie(int sumCalorie) { this.sumCalorie = sumCalorie; }
	public final void setSumSteps(int sumSteps) { this.sumSteps = sumSteps; }
	public final void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
}
