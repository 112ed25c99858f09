package com.o12s.musiccare.models;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a track's comments (CommentsRequest's offset and limit).
 */
public class Comments {
	@Key
	private List<Comment> comments = new ArrayList<Comment>();

	public List<Comment> getComments() {
		return comments;
	}
}
