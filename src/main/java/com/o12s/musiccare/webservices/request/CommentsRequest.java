/*
 * Fetches one page of comments for a track by GET, with the track id, offset and limit all in the
 * path's query string instead of in getVariables.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.CommentsResult;

import java.util.HashMap;
import java.util.Map;

public class CommentsRequest extends AbstractRequest<CommentsResult> {
    private int track_id;
    /**
     * The offset starts at 0 and the limit is fixed at 10, since limit has no setter; track 7 with
     * offset 20 gives /music/comments?id=7&offset=20&limit=10.
     */
    private int offset = 0;
    private int limit = 10;

    public CommentsRequest(final Context context) { super(context, CommentsResult.class); }

    public int getTrackID(){
        return this.track_id;
    }
    public void setTrackID(int track_id){ this.track_id = track_id; }

    public int getOffset(){
        return this.offset;
    }
    public void setOffset(int offset){ this.offset = offset; }

    @Override
    public String getPath() {
        return "/music/comments?id=" + this.track_id + "&offset=" + this.offset + "&limit=" + this.limit;
    }

    @Override
    public HttpMethod getHTTPMethod(){ return HttpMethod.GET; }

    @Override
    public Map<String, Object> getVariables() {
        // Empty because every parameter is already in getPath.
        return new HashMap<String, Object>();
    }
}
