/*
 * Plain holder for upload fields with no validation, so any value, including null, is stored as
 * given. healthId, deviceAddress and deviceName can be read back, while remark and time only have
 * setters here.
 */
package com.brivaza.android.sdk.po.data;

/**
 * 上传数据（Spo2数据）的相关字段
 */
public final class UploadRecord {
	
	private String healthId;

	private String deviceAddress;
	
	private String deviceName;
	
	private String remark;

	private long time;

	
	/**
	 * 获取帐号ID
	 */
	public final String getHealthId() {
		return healthId;
	}


	/**
	 * 设置当前测量时间
	 */
	public final void setTime(long time) {
		this.time = time;
	}
	
	
	

	/**
	 * 设置帐号ID
	 */
	public final void setHealthId(String healthId) {
		this.healthId = healthId;
	}


	/**
	 * 获取设备地址
	 */
	public final String getDeviceAddress() {
		return deviceAddress;
	}


	/**
	 * 设置设备地址
	 */
	public final void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}


	/**
	 * 获取设备名称
	 */
	public final String getDeviceName() {
		return deviceName;
	}


	/**
	 * 设置设备名称
	 */
	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}


	/**
	 * 设置备注
	 */
	public final void setRemark(String remark) {
		this.remark = remark;
	}

	

}
