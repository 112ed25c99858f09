/*
 * Hosts two tabs inside one screen. The first tab embeds CreatePlaylist and the second embeds
 * MyPlaylist, both run by a LocalActivityManager. A boolean "playlist" extra set to true opens the
 * second tab. The lifecycle overrides forward resume, pause and destroy to the manager, so the
 * embedded activities get those calls too.
 */
package com.o12s.musiccare.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.o12s.musiccare.R;
import com.o12s.musiccare.utils.Utils;

public class PlaylistActivity extends GlobalActivity {


    private TabHost host;
    /**
     * Read from the "playlist" extra. getBoolean returns false when the key is missing.
     */
    private Boolean isPlaylist = false;
    private LocalActivityManager mLocalActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        // Resets the shared index to 0 each time the tab screen is created.
        Utils.nextIndex = 0;

        // false means the manager is not in single-activity mode, so both tab activities can stay
        // alive.
        mLocalActivityManager = new LocalActivityManager(this, false);
        // The manager must receive dispatchCreate before host.setup uses it to run the tab content
        // activities.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        host = (TabHost) findViewById(R.id.tabHost);
        host.setup(mLocalActivityManager);

        Intent intent = new Intent().setClass(this, CreatePlaylist.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec1 = host
                .newTabSpec(getString(R.string.title_playlist));
        spec1.setContent(intent);
        spec1.setIndicator(getString(R.string.title_playlist));
        host.addTab(spec1);

        // The intent variable is reused for the second tab. This one does not get
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
        intent = new Intent().setClass(this, MyPlaylist.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);


        spec1 = host.newTabSpec(getString(R.string.action_playlist));
        spec1.setContent(intent);
        spec1.setIndicator(getString(R.string.action_playlist));
        host.addTab(spec1);


        // If extras exist but "playlist" is false or missing, no tab is selected and no listener
        // is set, so the host stays on tab 0.
        if (getIntent().getExtras() != null) {
            isPlaylist = getIntent().getExtras().getBoolean("playlist");
            System.out.println("isPlaylist : " + isPlaylist);
            if (isPlaylist == true) {
                // Index 1 is the MyPlaylist tab, because it was added second.
                host.setCurrentTab(1);

                host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    public void onTabChanged(String tag) {
                        // Selects the tab that is already current again, and also refreshes the
                        // drawable state so the indicators redraw.
                        int current_position = host.getCurrentTab();
                        System.out.println("currentTab : " + current_position);
                        host.setCurrentTab(current_position);
                        host.refreshDrawableState();
                    }
                });

            }

        } else {
            host.setCurrentTab(0);

            host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tag) {
                    int current_position = host.getCurrentTab();
                    System.out.println("currentTab : " + current_position);
                    host.setCurrentTab(current_position);
                }
            });
        }
    }

    // The tabs' activities follow this one, as in an ActivityGroup.
    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing() tells the embedded activities whether the host is going away for good.
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }
}
