package com.brivaza.android.sdk.bg.data;

/**
 * One glucose result: BG5Control fills it, DatabaseHelper writes it to TB_BGResult. Columns that no
 * setter fills keep their table defaults.
 */
public class BGRecord {
	private int deviceType;
	private long createTime;
	private String recordId;
	private long measureTime;
	private double latitude;
	private double longitude;
	private float timeZone;
	private float bloodGlucose;
	private int deleteFlag;
	private int timePeriod;
	private int recordStatus;
	private int recordFrom;
	private int uploadFlag;
	private long lastChangeTime;
	private String remark;
	private String userLocation;
	private String deviceMac;
	private int measureType;
	private String bottleId;
	private String userId;

	public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public void setRecordId(String recordId) { this.recordId = recordId; }
	public void setMeasureTime(long measureTime) { this.measureTime = measureTime; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public void setTimeZone(float timeZone) { this.timeZone = timeZone; }
	public void setBloodGlucose(float bloodGlucose) { this.bloodGlucose = bloodGlucose; }
	public void setDeleteFlag(int deleteFlag) { this.deleteFlag = deleteFlag; }
	public void setTimePeriod(int timePeriod) { this.timePeriod = timePeriod; }
	public void setRecordStatus(int recordStatus) { this.recordStatus = recordStatus; }
	public void setRecordFrom(int recordFrom) { this.recordFrom = recordFrom; }
	public void setUploadFlag(int uploadFlag) { this.uploadFlag = uploadFlag; }
	public void setLastChangeTime(long lastChangeTime) { this.lastChangeTime = lastChangeTime; }
	public void setRemark(String remark) { this.remark = remark; }
	public void setUserLocation(String userLocation) { this.userLocation = userLocation; }
	public void setDeviceMac(String deviceMac) { this.deviceMac = deviceMac; }
	public void setMeasureType(int measureType) { this.measureType = measureType; }
	public void setBottleId(String bottleId) { this.bottleId = bottleId; }
	public void setUserId(String userId) { this.userId = userId; }

	public int getChangeType() { return uploadFlag; }
	public long getLastChangeTime() { return lastChangeTime; }
	public String getPhoneDataId() { return recordId; }
	public long getPhoneCreateTime() { return createTime; }
	public double getLat() { return latitude; }
	public double getLon() { return longitude; }
	public float getTimeZone() { return timeZone; }
	public float getBgValue() { return bloodGlucose; }
	public int getMedication() { return 0; }
	public int getMTimeType() { return timePeriod; }
	public int getMeasureType() { return measureType; }
	public long getMeasureTime() { return measureTime; }
	public String getNote() { return remark; }
	public String getMechineType() { return String.valueOf(deviceType); }
	public String getMechineDeviceId() { return deviceMac; }
	public String getBottleId() { return bottleId; }
	public int getSports() { return 1; }
	public int getSnacks() { return 1; }
	public int getEffective() { return deleteFlag == 0 ? 1 : 0; }
	public String getIHealthId() { return userId; }
}
