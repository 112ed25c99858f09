/*
 * Shows the saved playlists as a reorderable list and lets the user clear them all. onCreate fixes
 * the screen orientation from the screen size, then getPlaylist copies the stored Playlist entries
 * into listPlaylist. That list goes to an ItemAdapter, which is tied to an ItemTouchHelper through
 * EditItemTouchHelperCallback. The activity passes itself to the adapter as the drag listener, so
 * onStartDrag can hand a row to the helper. Pressing back opens PlaylistActivity and finishes this
 * screen.
 */
package com.o12s.musiccare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.MyPlaylistListAdapter;
import com.o12s.musiccare.dnd.EditItemTouchHelperCallback;
import com.o12s.musiccare.dnd.ItemAdapter;
import com.o12s.musiccare.dnd.OnStartDragListener;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.PlaylistItem;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.SharedPreferenceUniqueId;

import java.util.ArrayList;

public class MyPlaylist extends Activity implements OnStartDragListener {

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null until that call has run.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private MyPlaylistListAdapter mAdapter;
    /**
     * Created in onCreate; onStartDrag dereferences it, so a drag can only start once onCreate has
     * finished.
     */
    ItemTouchHelper mItemTouchHelper;
    private ArrayList<Playlist> playlists;
    /**
     * The same list instance is handed to itemAdapter, so getPlaylist has to fill it before the
     * adapter is built.
     */
    private ArrayList<PlaylistItem> listPlaylist;
    private ItemAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Masks the size bucket out of screenLayout. Large goes to landscape and normal or small
        // to portrait; any other bucket, for example xlarge or undefined, reaches the final else
        // and also gets landscape.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The layout must be set before ButterKnife.bind and findViewById, or the bound views
        // would be null.
        setContentView(R.layout.activity_my_playlist);

        ButterKnife.bind(this);
        // Created before getPlaylist, which only appends to it.
        listPlaylist = new ArrayList<>();
        //if set to true it will not relayout the view as count of items remain the same and size of recyclerview is fixed
        mRecyclerView.setHasFixedSize(true);

        //Creating LayoutManager for recyclerView. This is required
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);


        // Runs before the adapter is created, so the first layout already shows the stored
        // entries.
        getPlaylist();


        //Adapter for recyclerview
        TextView totalDuration = (TextView) findViewById(R.id.totalDuration);

        Button removeAllLaunch = (Button) findViewById(R.id.remove_all_item);
        ImageView buttonOther= (ImageView) findViewById(R.id.buttonOther);

        // Besides the data list, the adapter gets the duration text, the remove-all button and the
        // other image button, so it can update those views itself.
        itemAdapter = new ItemAdapter(MyPlaylist.this, listPlaylist, this,buttonOther,totalDuration,removeAllLaunch);
        //attaching swipe to corresponding recyclerviews
        ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(itemAdapter);
        // The callback wraps the adapter, so moves and swipes reported by the helper reach the
        // adapter's data.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this,
                layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        //Setting adapter to recyclerview
        mRecyclerView.setAdapter(itemAdapter);
        // Clears the stored playlists, then removes each item's unique id. The ids are read from
        // listPlaylist before itemAdapter.clear() is called, so the loop still sees the items that
        // were on screen.
        removeAllLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreference.getInstance().clearAll(MyPlaylist.this);
                for (PlaylistItem item : listPlaylist) {
                    SharedPreferenceUniqueId.getInstance().removeid(MyPlaylist.this, item.getUniqueId());
                }
                itemAdapter.clear();
            }
        });
    }


    /**
     * Reads the stored playlists once, then for each index i calls removeSpecifiedFavorite with i
     * and removes that entry's unique id, then tells the adapter to redraw.
     */
    private void removeAll() {


        ArrayList<Playlist> playlistNew = SharedPreference.getInstance().getPlaylists(this);
        if (playlistNew != null && playlistNew.size() > 0) {
            for (int i = 0; i < playlistNew.size(); i++) {

                SharedPreference.getInstance().removeSpecifiedFavorite(this, i);
                SharedPreferenceUniqueId.getInstance().removeid(this, playlistNew.get(i).getUniqueId());

            }


        }

        itemAdapter.notifyDataSetChanged();

    }


    /**
     * Wraps each stored Playlist in a PlaylistItem and keeps the stored order. A null or empty
     * store leaves listPlaylist unchanged.
     */
    private void getPlaylist() {
        PlaylistItem playlistItem;
        ArrayList<Playlist> mylist = SharedPreference.getInstance().getPlaylists(this);
        if (mylist != null && mylist.size() > 0) {
            for (int i = 0; i < mylist.size(); i++) {
                Playlist playList = mylist.get(i);
                playlistItem = new PlaylistItem(playList);
                listPlaylist.add(playlistItem);

            }


        }
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter calls this through OnStartDragListener, for example from a drag handle, so
        // drags can start on touch and not only on long press.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("onBackPressed my playlist");
        // CLEAR_TOP with NEW_TASK brings back an existing PlaylistActivity and drops the
        // activities above it. finish() then makes sure this screen does not stay behind.
        Intent intent = new Intent(getApplicationContext(), PlaylistActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
