/*
 * Carries one device's address, name, version, status code, timestamp and content between callers
 * through setters and getters, with no logic of its own.
 */
package com.brivaza.android.sdk.po.data;

/**
 * Plain mutable holder with no validation. Fields stay null or zero until set; type is only
 * written and description only read here.
 */
public final class DeviceRecord {

	private int type;
	private String address;
	private String name;
	/**
	 * No method here assigns this field, so getDescription returns null on every instance.
	 */
	private String description;

	private String version;

	private int status;
	/**
	 * Stored exactly as passed in; zero means setTimestamp has not been called.
	 */
	private long timestamp;
	private String content;

	public final int getStatus() { return this.status; }
	public final String getAddress() { return this.address; }
	public final String getVersion() { return this.version; }
	public final long getTimestamp() { return this.timestamp; }
	public final String getDescription() { return this.description; }
	public final String getName() { return this.name; }
	public final String getContent() { return this.content; }

	/**
	 * Stores the value without a range check, and no getter exposes it afterwards.
	 */
	public final void setType(int i) { this.type = i; }
	public final void setAddress(String s) { this.address = s; }
	public final void setName(String s) { this.name = s; }
	public final void setVersion(String s) { this.version = s; }
	public final void setStatus(int i) { this.status = i; }
	public final void setTimestamp(long l) { this.timestamp = l; }
	public final void setContent(String s) { this.content = s; }
}
