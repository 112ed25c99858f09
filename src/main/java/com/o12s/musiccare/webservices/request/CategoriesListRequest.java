/*
 * Requests the category list with a GET to /categories, sends no parameters and types the response
 * as CategoriesListResult.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.CategoriesListResult;

import java.util.HashMap;
import java.util.Map;

public class CategoriesListRequest extends AbstractRequest<CategoriesListResult> {
    public CategoriesListRequest(final Context context) {
        super(context, CategoriesListResult.class);
    }
    @Override
    public HttpMethod getHTTPMethod(){
        return HttpMethod.GET;
    }

    @Override
    public Map<String, Object> getVariables() {
        // No variables are sent, so the path alone selects what the server returns.
        final Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    @Override
    public String getPath() {
        return "/categories";
    }
}
