package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.jackson.JacksonFactory;
import com.o12s.musiccare.BuildConfig;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.webservices.UrlEncodedContentArraySupport;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import java.util.Map;

/**
 * Base of the web service requests: the URL is the base of getMusicCareAPI() followed by getPath(); a GET sends
 * getVariables() as query parameters, a POST as a form body. The reply is the JSON of getResultType().
 */
public abstract class AbstractRequest<T> extends GoogleHttpClientSpiceRequest<T> {

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * The web services the app talks to: the app's own (BuildConfig.WS_BASE_URL) and MusicCare's.
     */
    public enum MusicCareAPI {
        APP(BuildConfig.WS_BASE_URL),
        MC(Constants.WS_BASE_URL);

        private final String baseUrl;

        MusicCareAPI(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    public AbstractRequest(final Context context, final Class<T> clazz) {
        super(clazz);
    }

    public abstract String getPath();

    public abstract HttpMethod getHTTPMethod();

    public abstract Map<String, Object> getVariables();

    public MusicCareAPI getMusicCareAPI() {
        return MusicCareAPI.APP;
    }

    public String getCacheKey() {
        return getClass().getSimpleName() + (getPath() + getVariables()).hashCode();
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        GenericUrl url = new GenericUrl(getMusicCareAPI().getBaseUrl() + getPath());
        HttpRequest request;
        if (getHTTPMethod() == HttpMethod.POST) {
            request = getHttpRequestFactory().buildPostRequest(url, new UrlEncodedContentArraySupport(getVariables()));
        } else {
            url.putAll(getVariables());
            request = getHttpRequestFactory().buildGetRequest(url);
        }
        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }
}
