package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.TranslationResult;

import java.util.HashMap;
import java.util.Map;

public class TranslationRequest extends AbstractRequest<TranslationResult> {
    private String language;

    public TranslationRequest(final Context context) {
        super(context, TranslationResult.class);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public HttpMethod getHTTPMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, Object> getVariables() {
        final Map<String, Object> map = new HashMap<String, Object>();
        if (language != null)
            map.put("language", language);
        return map;
    }

    @Override
    public String getPath() {
        return "/translation";
    }
}
