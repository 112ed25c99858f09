/*
 * Lists playlist items in rows showing the track name, a round thumbnail and a remove button, and
 * keeps the external listen_playlist button in step with whether any item is left. Tapping remove
 * deletes the stored favorite at the row's index and the item's unique id from two
 * shared-preference stores. It then removes the item from the adapter, which refreshes the list
 * and updates the button. Thumbnails come from disk only when both the MP3 and the PNG for the
 * product id exist.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.Utils;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.PlaylistItem;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.SharedPreferenceUniqueId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyPlaylistListAdapter extends ArrayAdapter<PlaylistItem> {

    private static final int mResources = R.layout.music_myplaylist_cell;

    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 600;


    /**
     * Same list reference handed to the ArrayAdapter; getCount and the remove buttons read from
     * it.
     */
    private List<PlaylistItem> playlistItems;
    private int totalDuration = 0;
    private final DownloadManager dlm;
    private final DownloadManager imageDlm;
    private ArrayList<Playlist> playlists;
    /**
     * Button outside the list, disabled and dimmed by remove when no item is left.
     */
    private ImageView listen_playlist;

    public MyPlaylistListAdapter(Context context, List<PlaylistItem> items, ImageView listen_playlist) {

        super(context, mResources, items);

        this.playlistItems = items;

        dlm = new DownloadManager(DownloadManager.Extension.MP3);

        this.listen_playlist = listen_playlist;

        // Pour les images...
        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);

        // Stored playlists are read once, at construction, from the shared preferences.
        playlists = SharedPreference.getInstance().getPlaylists(getContext());

    }

    @Override
    public int getCount() {
        // A null item list counts as empty instead of failing.
        return playlistItems != null ? playlistItems.size() : 0;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageViewRounded;
        ImageView ic_remove_music;
        LinearLayout layout;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        String fileName;
        boolean fileIsDownloaded;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResources, parent, false);

            holder.textView = (TextView) convertView.findViewById(R.id.title_music);
            holder.imageViewRounded = (ImageView) convertView.findViewById(R.id.image_music_rounded_image);
            holder.ic_remove_music = (ImageView) convertView.findViewById(R.id.ic_remove_music);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.containerItem);

            convertView.setTag(holder);
        }

        PlaylistItem playlistItem = getItem(index);

        holder = (ViewHolder) convertView.getTag();

        // Bound on every call so a recycled row removes its current item
        final PlaylistItem playlistItemRemove = playlistItems.get(index);

        holder.ic_remove_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // index is the position this row had when bound. The favorite is removed by that
                // index and the unique-id store by the item's own id, before the adapter drops the
                // row.
                SharedPreference.getInstance().removeSpecifiedFavorite(getContext(), index);
                SharedPreferenceUniqueId.getInstance().removeid(getContext(), playlistItemRemove.getUniqueId());

                remove(playlistItemRemove);

            }
        });

        holder.textView.setText(playlistItem.getTrackName());

        // MusicPlayer download check
        fileName = String.valueOf(playlistItem.getId_produit());

        fileIsDownloaded = dlm.fileIsDownloaded(fileName) &&
                imageDlm.fileIsDownloaded(fileName);

        // Only when both files exist is the stored image decoded at 600 by 600; otherwise the stub
        // is shown, which also clears a thumbnail left by a recycled row.
        if (true == fileIsDownloaded) {

            String file = imageDlm.getFile(String.valueOf(playlistItem.getId_produit()));
            Bitmap thumbnail = Utils.decodeSampledBitmapFromResource(file, IMAGE_WIDTH, IMAGE_HEIGHT);

            holder.imageViewRounded.setImageBitmap(thumbnail);
        } else {
            holder.imageViewRounded.setImageResource(R.drawable.stub);
        }

        // Selected items get the blue background and others white, reset on every bind.
        convertView.setBackgroundColor(playlistItem.isSelected() ? getContext().getResources().getColor(R.color.mc_blue) :
                Color.WHITE);

        return convertView;
    }

    @Override
    public void remove(PlaylistItem object) {
        super.remove(object);

        playlistItems.remove(object);
        // Refreshing rebinds the rows, so each remove button captures its new index after a row
        // above it is gone.
        notifyDataSetChanged();

        // With no item left the button is disabled and dimmed to 0.7; with items remaining it is
        // enabled again.
        if(playlistItems == null || playlistItems.size()==0) {
            listen_playlist.setEnabled(false);
            listen_playlist.setAlpha(0.7f);
        } else {
            listen_playlist.setEnabled(true);
        }

    }
}
