package com.brivaza.android.sdk.hs.data;

import android.content.ContentValues;

/**
 * One row of TB_HSResult. The scales' controls name its columns in three ways (HS3Control,
 * HS4Control, Hs4sDevice); each setter writes the column it stands for, so the three fill the same
 * row. The last column holds the account the uploader looks rows up by.
 */
public class HsResultRecord {

	/** Column name and SQLite type, in table order. */
	static final String[][] COLUMNS = {
		{ "ChangeType", "INTEGER" },
		{ "LastChangeTime", "INTEGER" },
		{ "PhoneDataID", "TEXT" },
		{ "PhoneCreateTime", "INTEGER" },
		{ "Lat", "REAL" },
		{ "Lon", "REAL" },
		{ "TimeZone", "REAL" },
		{ "BMI", "REAL" },
		{ "BoneValue", "REAL" },
		{ "DCI", "REAL" },
		{ "FatValue", "REAL" },
		{ "MuscleValue", "REAL" },
		{ "WaterValue", "REAL" },
		{ "VFatLevel", "REAL" },
		{ "WeightValue", "REAL" },
		{ "WeightUnit", "INTEGER" },
		{ "MeasureType", "INTEGER" },
		{ "MeasureTime", "INTEGER" },
		{ "Note", "TEXT" },
		{ "NoteTag", "TEXT" },
		{ "ResultSource", "INTEGER" },
		{ "VersionCode", "TEXT" },
		{ "MechineDeviceID", "TEXT" },
		{ "MechineType", "INTEGER" },
		{ "DeviceModel", "TEXT" },
		{ "ValidFlag", "INTEGER" },
		{ "UserIndex", "INTEGER" },
		{ "UploadTime", "INTEGER" },
		{ "UploadFlag", "INTEGER" },
		{ "SyncFlag", "INTEGER" },
		{ "ClientId", "TEXT" },
		{ "Extra", "TEXT" },
		{ "iHealthID", "TEXT" },
	};

	final ContentValues values = new ContentValues();

	public void setChangeType(int value) {
		values.put("ChangeType", value);
	}

	public void setLastChangeTime(long value) {
		values.put("LastChangeTime", value);
	}

	public void setUpdateTime(long value) {
		values.put("LastChangeTime", value);
	}

	public void setDataId(String value) {
		values.put("PhoneDataID", value);
	}

	public void setCreateTime(long value) {
		values.put("PhoneCreateTime", value);
	}

	public void setLatitude(double value) {
		values.put("Lat", value);
	}

	public void setLongitude(double value) {
		values.put("Lon", value);
	}

	public void setTimeZone(float value) {
		values.put("TimeZone", value);
	}

	public void setBmi(float value) {
		values.put("BMI", value);
	}

	public void setBoneValue(float value) {
		values.put("BoneValue", value);
	}

	public void setBoneMass(float value) {
		values.put("BoneValue", value);
	}

	public void setDci(float value) {
		values.put("DCI", value);
	}

	public void setFatValue(float value) {
		values.put("FatValue", value);
	}

	public void setBodyFat(float value) {
		values.put("FatValue", value);
	}

	public void setFatRate(float value) {
		values.put("FatValue", value);
	}

	public void setMuscleValue(float value) {
		values.put("MuscleValue", value);
	}

	public void setMuscleMass(float value) {
		values.put("MuscleValue", value);
	}

	public void setWaterValue(float value) {
		values.put("WaterValue", value);
	}

	public void setBodyWater(float value) {
		values.put("WaterValue", value);
	}

	public void setWaterRate(float value) {
		values.put("WaterValue", value);
	}

	public void setVisceraFatLevel(float value) {
		values.put("VFatLevel", value);
	}

	public void setVisceralFat(float value) {
		values.put("VFatLevel", value);
	}

	public void setWeight(float value) {
		values.put("WeightValue", value);
	}

	public void setWeightUnit(int value) {
		values.put("WeightUnit", value);
	}

	public void setMeasureType(int value) {
		values.put("MeasureType", value);
	}

	public void setMeasureTime(long value) {
		values.put("MeasureTime", value);
	}

	public void setNote(String value) {
		values.put("Note", value);
	}

	public void setRemark(String value) {
		values.put("Note", value);
	}

	public void setNoteTag(String value) {
		values.put("NoteTag", value);
	}

	public void setLabel(String value) {
		values.put("NoteTag", value);
	}

	public void setExtraTag(String value) {
		values.put("NoteTag", value);
	}

	public void setResultSource(int value) {
		values.put("ResultSource", value);
	}

	public void setNoteSource(int value) {
		values.put("ResultSource", value);
	}

	public void setSource(int value) {
		values.put("ResultSource", value);
	}

	public void setVersionCode(String value) {
		values.put("VersionCode", value);
	}

	public void setDeviceCode(String value) {
		values.put("VersionCode", value);
	}

	public void setTag(String value) {
		values.put("VersionCode", value);
	}

	public void setDeviceId(String value) {
		values.put("MechineDeviceID", value);
	}

	public void setDeviceType(int value) {
		values.put("MechineType", value);
	}

	public void setDataType(int value) {
		values.put("MechineType", value);
	}

	public void setDeviceModel(String value) {
		values.put("DeviceModel", value);
	}

	public void setValidFlag(int value) {
		values.put("ValidFlag", value);
	}

	public void setStatus(int value) {
		values.put("ValidFlag", value);
	}

	public void setUserIndex(int value) {
		values.put("UserIndex", value);
	}

	public void setUploadTime(long value) {
		values.put("UploadTime", value);
	}

	public void setSyncTime(long value) {
		values.put("UploadTime", value);
	}

	public void setNoteTime(long value) {
		values.put("UploadTime", value);
	}

	public void setUploadFlag(int value) {
		values.put("UploadFlag", value);
	}

	public void setUploadState(int value) {
		values.put("UploadFlag", value);
	}

	public void setSyncState(int value) {
		values.put("SyncFlag", value);
	}

	public void setSyncFlag(int value) {
		values.put("SyncFlag", value);
	}

	public void setClientId(String value) {
		values.put("ClientId", value);
	}

	public void setExtraNote(String value) {
		values.put("Extra", value);
	}

	public void setExtraInfo(String value) {
		values.put("Extra", value);
	}

	public void setExtraData(String value) {
		values.put("Extra", value);
	}

	public void setExtra(String value) {
		values.put("Extra", value);
	}

	public void setComment(String value) {
		values.put("Extra", value);
	}

	public void setDescription(String value) {
		values.put("Extra", value);
	}

	public void setUserName(String value) {
		values.put("iHealthID", value);
	}

	public void setUserId(String value) {
		values.put("iHealthID", value);
	}

}
