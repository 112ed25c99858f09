package com.brivaza.android.sdk.bp.data;

import android.content.ContentValues;

/**
 * One blood pressure result, a row of TB_BPMeasureResult: each setter fills the column of its
 * name. HighPressure is the systolic pressure, LowPressure the diastolic one.
 */
public class BpMeasureResult {

    protected final ContentValues values = new ContentValues();

    public void setDeviceType(int value) {
        values.put("DeviceType", value);
    }

    public void setMeasureTime(long value) {
        values.put("MeasureTime", value);
    }

    public void setUploadTime(long value) {
        values.put("UploadTime", value);
    }

    public void setMeasureId(String value) {
        values.put("MeasureId", value);
    }

    public void setLatitude(double value) {
        values.put("Latitude", value);
    }

    public void setLongitude(double value) {
        values.put("Longitude", value);
    }

    public void setTimeZone(float value) {
        values.put("TimeZone", value);
    }

    public void setMeasureType(int value) {
        values.put("MeasureType", value);
    }

    public void setHighPressure(int value) {
        values.put("HighPressure", value);
    }

    public void setPulse(int value) {
        values.put("Pulse", value);
    }

    public void setLowPressure(int value) {
        values.put("LowPressure", value);
    }

    public void setArrhythmia(int value) {
        values.put("Arrhythmia", value);
    }

    public void setMeasureMode(int value) {
        values.put("MeasureMode", value);
    }

    public void setLastChangeTime(long value) {
        values.put("LastChangeTime", value);
    }

    public void setNote(String value) {
        values.put("Note", value);
    }

    public void setCreateTime(long value) {
        values.put("CreateTime", value);
    }

    public void setDeviceName(String value) {
        values.put("DeviceName", value);
    }

    public void setDeviceSn(String value) {
        values.put("DeviceSn", value);
    }

    public void setInterfaceType(String value) {
        values.put("InterfaceType", value);
    }

    public void setUserId(String value) {
        values.put("UserId", value);
    }

    public void setStatus(int value) {
        values.put("Status", value);
    }

    public void setAppId(int value) {
        values.put("AppId", value);
    }

    public void setMood(String value) {
        values.put("Mood", value);
    }

    public void setActivity(String value) {
        values.put("Activity", value);
    }

    public void setWeather(String value) {
        values.put("Weather", value);
    }

    public void setLocationText(String value) {
        values.put("LocationText", value);
    }

    public void setUploaded(int value) {
        values.put("Uploaded", value);
    }
}
