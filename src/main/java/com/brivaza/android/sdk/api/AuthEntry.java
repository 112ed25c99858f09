package com.brivaza.android.sdk.api;

/** One permission of a consent: its name and what it allows. */
public class AuthEntry {

	private final String name;
	private final String description;

	AuthEntry(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
