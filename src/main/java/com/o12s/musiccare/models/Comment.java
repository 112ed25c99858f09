package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

public class Comment {
	@Key
	private String user_name;
	@Key
	private String created_at;
	@Key
	private String content;

	public String getUserName() {
		return user_name;
	}
	/** ISO-8601 date and time. */
	public String getCreatedAt() {
		return created_at;
	}
	public String getContent() {
		return content;
	}
}
