package com.brivaza.android.sdk.abi.data;

import com.brivaza.android.sdk.bp.data.BpMeasureResult;

/**
 * An ABI cuff's result: the same row of TB_BPMeasureResult as BpMeasureResult, under the names
 * that the ABI code gives its columns (DeviceId is the user the cuff measures for).
 */
public class MeasureRecord extends BpMeasureResult {

    public void setChangeType(int value) {
        values.put("ChangeType", value);
    }

    public void setPhoneCreateTime(long value) {
        values.put("CreateTime", value);
    }

    public void setDataId(String value) {
        values.put("MeasureId", value);
    }

    public void setSystolic(int value) {
        values.put("HighPressure", value);
    }

    public void setDiastolic(int value) {
        values.put("LowPressure", value);
    }

    public void setIrregularHeartbeat(int value) {
        values.put("Arrhythmia", value);
    }

    public void setBodyMovement(int value) {
        values.put("BodyMovement", value);
    }

    public void setNoteTime(long value) {
        values.put("NoteTime", value);
    }

    public void setDeviceAddress(String value) {
        values.put("DeviceSn", value);
    }

    public void setRemark(String value) {
        values.put("Remark", value);
    }

    public void setDeviceId(String value) {
        values.put("UserId", value);
    }

    public void setDataSource(int value) {
        values.put("DataSource", value);
    }

    public void setLocationName(String value) {
        values.put("LocationText", value);
    }

    public void setUploadState(int value) {
        values.put("Uploaded", value);
    }
}
