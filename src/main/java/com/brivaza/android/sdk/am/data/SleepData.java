package com.brivaza.android.sdk.am.data;

/** One TB_AM_Sleep row (a five-minute sleep grade) on its way to the cloud. */
public final class SleepData extends AmUploadData {
	private int sleepLevel;
	private String timeSectionId;
	private long measureTime;

	public final void setSleepLevel(int sleepLevel) { this.sleepLevel = sleepLevel; }
	public final void setTimeSectionId(String timeSectionId) { this.timeSectionId = timeSectionId; }
	public final void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
}
