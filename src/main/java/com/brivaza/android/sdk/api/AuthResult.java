package com.brivaza.android.sdk.api;

import java.util.ArrayList;

/** The consent that the cloud asks the user for: a title, a message and one entry per permission. */
public class AuthResult {

	private final String title;
	private final String message;
	private final ArrayList<AuthEntry> entries;

	AuthResult(String title, String message, ArrayList<AuthEntry> entries) {
		this.title = title;
		this.message = message;
		this.entries = entries;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<AuthEntry> getEntries() {
		return entries;
	}
}
