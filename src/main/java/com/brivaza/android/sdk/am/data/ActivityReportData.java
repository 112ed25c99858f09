package com.brivaza.android.sdk.am.data;

/** One TB_AM_ActivityReport row (a record's last slot) on its way to the cloud. */
public final class ActivityReportData extends AmUploadData {
	private float calorie;
	private int stepLength;
	private int steps;
	private int planSteps;
	private float planCalorie;
	private String city;
	private String weather;
	private String comment;
	private long measureTime;

	public final void setCalorie(float calorie) { this.calorie = calorie; }
	public final void setStepLength(int stepLength) { this.stepLength = stepLength; }
	public final void setSteps(int steps) { this.steps = steps; }
	public final void setPlanSteps(int planSteps) { this.planSteps = planSteps; }
	public final void setPlanCalorie(float planCalorie) { this.planCalorie = planCalorie; }
	public final void setCity(String city) { this.city = city; }
	public final void setWeather(String weather) { this.weather = weather; }
	public final void setComment(String comment) { this.comment = comment; }
	public final void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
}
