package com.brivaza.android.sdk.am.data;

/**
 * The columns that every TB_AM_* row shares, as SyncManager reads them for the upload. The
 * subclasses add their table's own columns; the cloud client sends the fields as they are.
 */
abstract class AmUploadData {
	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	private double lat;
	private double lon;
	private float timeZone;
	private String mechineType;
	private String mechineDeviceId;
	private String iHealthId;
	/** The row's SQLite rowid, so that the upload deletes just the rows it sent; transient, so not sent. */
	transient long rowId;

	public final void setChangeType(int changeType) { this.changeType = changeType; }
	public final void setLastChangeTime(long lastChangeTime) { this.lastChangeTime = lastChangeTime; }
	public final void setPhoneDataId(String phoneDataId) { this.phoneDataId = phoneDataId; }
	public final void setPhoneCreateTime(long phoneCreateTime) { this.phoneCreateTime = phoneCreateTime; }
	public final void setLat(double lat) { this.lat = lat; }
	public final void setLon(double lon) { this.lon = lon; }
	public final void setTimeZone(float timeZone) { this.timeZone = timeZone; }
	public final void setMechineType(String mechineType) { this.mechineType = mechineType; }
	public final void setMechineDeviceId(String mechineDeviceId) { this.mechineDeviceId = mechineDeviceId; }
	public final void setiHealthId(String iHealthId) { this.iHealthId = iHealthId; }
}
