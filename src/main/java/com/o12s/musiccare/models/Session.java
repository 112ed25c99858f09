package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Session implements Serializable {
	@Key
	private String name;
	@Key
	private String date;
	@Key
	private String painBefore;
	@Key
	private String painAfter;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getPainBefore() {
		return painBefore;
	}
	public void setPainBefore(String painBefore) {
		this.painBefore = painBefore;
	}
	public String getPainAfter() {
		return painAfter;
	}
	public void setPainAfter(String painAfter) {
		this.painAfter = painAfter;
	}
}
