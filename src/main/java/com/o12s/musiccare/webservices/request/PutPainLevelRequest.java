/*
 * Describes a POST to /user/painLevel/{id} that carries the new level as a body variable and whose
 * reply is typed as PutPainLevelResult. It supplies AbstractRequest with the path, method and
 * variables through overrides.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.PutPainLevelResult;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to generate the request to update the pain level of the user.
 */
public class PutPainLevelRequest extends AbstractRequest<PutPainLevelResult> {

    private Integer level;

    private int id;

    public PutPainLevelRequest(Context context) {
        super(context, PutPainLevelResult.class);
    }

    @Override
    public String getPath() {
        // The id must be set first; left unset, it defaults to 0 and the path becomes
        // /user/painLevel/0.
        return "/user/painLevel/" + getId();
    }

    @Override
    public HttpMethod getHTTPMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, Object> getVariables() {
        Map<String, Object> map = new HashMap<>();

        // A null level leaves the map empty, so the request is sent with no level field.
        if (level != null) {
            map.put("level", level);

        }
        return map;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
