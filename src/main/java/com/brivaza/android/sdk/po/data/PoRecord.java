/*
 * Holds the values of one TB_PO row in memory, with one private field per column and a plain
 * getter and setter for each. PoDatabaseHelper.insert calls every getter in column order to build
 * its INSERT statement. Nothing is validated or converted on the way in. Unset numbers stay 0 and
 * unset text stays null, which insert then stores as the text null.
 */
package com.brivaza.android.sdk.po.data;

public final class PoRecord {	
	/**
	 * insert always writes this column, so its table default of 1 never applies and a record left
	 * unset is stored with 0.
	 */
	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	/**
	 * insert writes this through Double's string form, so a value such as 0.00001 goes into the
	 * SQL as 1.0E-5, which SQLite still reads as a number.
	 */
	private double lat;
	private double lon;
	/**
	 * A float, so insert writes its Float string form, for example 8.0 or -3.5.
	 */
	private float timeZone;
	private int activity;
	/**
	 * insert quotes and escapes this text field, as it does the other String fields, and a null
	 * here becomes the text null in the table.
	 */
	private String wave;
	private int pr;
	private int result;
	private int flowRate;
	private int resultSource;
	private int mood;
	private String weather;
	private String note;
	/**
	 * Long fields go into the SQL as plain integer literals, and SQLite stores integers in up to
	 * 64 bits, so any long value fits.
	 */
	private long noteTs;
	private long measureTime;
	private String mechineType;
	private String mechineDeviceId;
	private String iHealthId;
	
	/**
	 * Getters and setters pass values through as they are, with no range checks; each setter takes
	 * a snake_case parameter but assigns the camelCase field for the same column.
	 */
	public final int getChangeType() {
		return changeType;
	}

	public final void setLat(final double lat) {
		this.lat = lat;
	}

	public final void setTimeZone(final float time_zone) {
		this.timeZone = time_zone;
	}

	public final void setChangeType(final int change_type) {
		this.changeType = change_type;
	}

	public final void setLastChangeTime(final long last_change_time) {
		this.lastChangeTime = last_change_time;
	}

	public final void setPhoneDataId(final String phone_data_id) {
		this.phoneDataId = phone_data_id;
	}

	public final long getLastChangeTime() {
		return lastChangeTime;
	}

	public final void setLon(final double lon) {
		this.lon = lon;
	}

	public final void setActivity(final int activity) {
		this.activity = activity;
	}

	public final void setPhoneCreateTime(final long phone_create_time) {
		this.phoneCreateTime = phone_create_time;
	}

	public final void setWave(final String wave) {
		this.wave = wave;
	}

	public final String getPhoneDataId() {
		return phoneDataId;
	}

	public final void setPr(final int pr) {
		this.pr = pr;
	}

	public final void setNoteTs(final long note_ts) {
		this.noteTs = note_ts;
	}

	public final void setWeather(final String weather) {
		this.weather = weather;
	}

	public final long getPhoneCreateTime() {
		return phoneCreateTime;
	}

	public final void setResult(final int result) {
		this.result = result;
	}

	public final void setMeasureTime(final long measure_time) {
		this.measureTime = measure_time;
	}

	public final void setNote(final String note) {
		this.note = note;
	}

	public final double getLat() {
		return lat;
	}

	public final void setFlowRate(final int flow_rate) {
		this.flowRate = flow_rate;
	}

	public final void setMechineType(final String mechine_type) {
		this.mechineType = mechine_type;
	}

	public final double getLon() {
		return lon;
	}

	public final void setResultSource(final int result_source) {
		this.resultSource = result_source;
	}

	public final void setMechineDeviceId(final String mechine_device_id) {
		this.mechineDeviceId = mechine_device_id;
	}

	public final float getTimeZone() {
		return timeZone;
	}

	public final void setMood(final int mood) {
		this.mood = mood;
	}

	public final void setIHealthId(final String iHealth_id) {
		this.iHealthId = iHealth_id;
	}

	public final int getActivity() {
		return activity;
	}

	public final String getWave() {
		return wave;
	}

	public final int getPr() {
		return pr;
	}

	public final int getResult() {
		return result;
	}

	public final int getFlowRate() {
		return flowRate;
	}

	public final int getResultSource() {
		return resultSource;
	}

	public final int getMood() {
		return mood;
	}

	public final String getWeather() {
		return weather;
	}

	public final String getNote() {
		return note;
	}

	public final long getNoteTs() {
		return noteTs;
	}

	public final long getMeasureTime() {
		return measureTime;
	}

	public final String getMechineType() {
		return mechineType;
	}

	public final String getMechineDeviceId() {
		return mechineDeviceId;
	}

	public final String getIHealthId() {
		return iHealthId;
	}
	
}
