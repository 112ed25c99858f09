package com.brivaza.android.sdk.am.data;

/** One TB_AM_SleepReport row (a sleep session's totals) on its way to the cloud. */
public final class SleepReportData extends AmUploadData {
	private int awake;
	private int deepSleep;
	private int fallSleep;
	private int sleep;
	private int awakenTimes;
	private long sleepStartTime;
	private long sleepEndTime;
	private String timeSectionId;
	private String city;
	private String weather;
	private String comment;
	private int nap;
	private int mood;
	private int activity;
	private long measureTime;

	public final void setAwake(int awake) { this.awake = awake; }
	public final void setDeepSleep(int deepSleep) { this.deepSleep = deepSleep; }
	public final void setFallSleep(int fallSleep) { this.fallSleep = fallSleep; }
	public final void setSleep(int sleep) { this.sleep = sleep; }
	public final void setAwakenTimes(int awakenTimes) { this.awakenTimes = awakenTimes; }
	public final void setSleepStartTime(long sleepStartTime) { this.sleepStartTime = sleepStartTime; }
	public final void setSleepEndTime(long sleepEndTime) { this.sleepEndTime = sleepEndTime; }
	public final void setTimeSectionId(String timeSectionId) { this.timeSectionId = timeSectionId; }
	public final void setCity(String city) { this.city = city; }
	public final void setWeather(String weather) { this.weather = weather; }
	public final void setComment(String comment) { this.comment = comment; }
	public final void setNap(int nap) { this.nap = nap; }
	public final void setMood(int mood) { this.mood = mood; }
	public final void setActivity(int activity) { this.activity = activity; }
	public final void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
}
