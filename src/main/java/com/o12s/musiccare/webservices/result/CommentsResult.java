package com.o12s.musiccare.webservices.result;

import com.o12s.musiccare.models.Comments;

/**
 * This class is used to get an {@link Comments} object.
 */
public class CommentsResult extends SimpleResult<Comments> {
}
