/*
 * Fetches the playlist with a GET to /playlist, sends no parameters and types the response as
 * GetPlaylistResult.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.GetPlaylistResult;

import java.util.HashMap;
import java.util.Map;

public class GetPlaylistRequest extends AbstractRequest<GetPlaylistResult> {
    public GetPlaylistRequest(final Context context) {
        super(context, GetPlaylistResult.class);
    }

    @Override
    public AbstractRequest.HttpMethod getHTTPMethod() { return HttpMethod.GET; }
    @Override
    public Map<String, Object> getVariables() {
        // The empty map means nothing is sent besides the path.
        final Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public String getPath() {
        return "/playlist";
    }
}
