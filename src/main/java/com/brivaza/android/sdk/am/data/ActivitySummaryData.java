package com.brivaza.android.sdk.am.data;

/** One TB_AM_ActivitySummary row (an AM3S workout stage) on its way to the cloud. */
public final class ActivitySummaryData extends AmUploadData {
	private int spendMinutes;
	private int steps;
	private int distance;
	private float calorie;
	private String city;
	private String weather;
	private String comment;

	public final void setSpendMinutes(int spendMinutes) { this.spendMinutes = spendMinutes; }
	public final void setSteps(int steps) { this.steps = steps; }
	public final void setDistance(int distance) { this.distance = distance; }
	public final void setCalorie(float calorie) { this.calorie = calorie; }
	public final void setCity(String city) { this.city = city; }
	public final void setWeather(String weather) { this.weather = weather; }
	public final void setComment(String comment) { this.comment = comment; }
}
