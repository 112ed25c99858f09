/*
 * Robospice service that runs requests over the Google HTTP client. It overrides only
 * createCacheManager, giving the cache one Jackson-based persister so request results can be
 * cached as JSON.
 */
package com.o12s.musiccare.webservices;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.googlehttpclient.json.JacksonObjectPersisterFactory;

public class JsonSpiceService extends GoogleHttpClientSpiceService
{
    @Override
    public CacheManager createCacheManager(final Application application) throws CacheCreationException
    {
        CacheManager cacheManager = new CacheManager();

        // This factory is the only persister registered, so results are cached only in the form it
        // can serialize.
        cacheManager.addPersister(new JacksonObjectPersisterFactory(application));

        return cacheManager;
    }
}
