/*
 * Fetches the music list with a GET to /music, sends no parameters and types the response as
 * GetMusicResult.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.GetMusicResult;

import java.util.HashMap;
import java.util.Map;

public class GetMusicRequest extends AbstractRequest<GetMusicResult> {
    public GetMusicRequest(final Context context) {
        super(context, GetMusicResult.class);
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
        return "/music";
    }
}
