/*
 * Shows an HTML page bundled in the app's assets in a WebView with JavaScript enabled. The page
 * name comes from the TYPE_WEB_SITE intent extra; with no extras, the activity finishes at once.
 */
package com.o12s.musiccare.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.o12s.musiccare.R;

public class WebSiteActivity extends GlobalActivity {
    /**
     * Extra key whose value is the page name without its extension.
     */
    public static String TYPE_WEB_SITE = "TYPE_WEB_SITE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_site);
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            String url = getIntent().getExtras().getString(TYPE_WEB_SITE);
            WebView view = (WebView) findViewById(R.id.websiteView);

            if (getActionBar()!=null) getActionBar().setDisplayHomeAsUpEnabled(true);
            if (view!=null){
                if(view.getSettings()!=null){view.getSettings().setJavaScriptEnabled(true);}
                view.loadUrl("file:///android_asset"+getString(R.string.url_page_web_site)+"/"+url.toLowerCase()+".html");
            }
        }else finish();

    }
}
