/*
 * RecyclerView adapter for the user's saved playlist, with drag-to-reorder. Each bind shows the
 * track name and cover art, or a stub, and recomputes the total duration from the playlist stored
 * in SharedPreference. Removals and reorders are written back both to SharedPreference and to
 * SharedPreferenceUniqueId. The constructor receives the play button, the total-duration text and
 * the remove-all button. It enables or dims them depending on whether a stored playlist exists,
 * and remove and clear update them again.
 */
package com.o12s.musiccare.dnd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.activities.PlayerActivity;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.Utils;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.SharedPreferenceUniqueId;
import com.o12s.musiccare.utils.TimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    private final LayoutInflater mInflater;
    private Map<String,Integer> store = new HashMap<String,Integer>();
    private OnItemClickListener mItemClickListener;
    private static final String TAG = "ItemAdapter";
    private final OnStartDragListener mDragStartListener;
    private final DownloadManager dlm;
    private final DownloadManager imageDlm;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_ITEM = 0;
    private List<com.o12s.musiccare.models.PlaylistItem> playlistItems;
    private Context mContext;
    /**
     * After onItemMove, this refers to the same list object as playlistItems.
     */
    public List<com.o12s.musiccare.models.PlaylistItem> globalListPlaylist= new ArrayList<>();
    private ImageView buttonOther;
    private TextView textTotalDuration;
    private ArrayList<Playlist> playlists;
    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 600;
    private Button remove_all_item;

    public ItemAdapter(Context mContext, List<com.o12s.musiccare.models.PlaylistItem> playlistItems,
                       OnStartDragListener dragStartListener,ImageView buttonOther,TextView textTotalDuration,
                       Button remove_all_item) {
        this.playlistItems=playlistItems;
        mInflater = LayoutInflater.from(mContext);
        mDragStartListener = dragStartListener;
        this.mContext=mContext;
        dlm=new DownloadManager(DownloadManager.Extension.MP3);
        imageDlm=new DownloadManager(DownloadManager.Extension.PNG);
        // Read once here to choose the initial button state; the result may be null.
        playlists=SharedPreference.getInstance().getPlaylists(this.mContext);
        this.buttonOther=buttonOther;
        this.textTotalDuration=textTotalDuration;
        this.remove_all_item=remove_all_item;

        if (playlists!=null && playlists.size()>0)
        {
            // open the player on the first playlist entry
            buttonOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stored playlist at the click, so the first entry follows reorders
                    // and removals.
                    Music music=SharedPreference.getInstance().getPlaylists(ItemAdapter.this.mContext).get(0).getMusic();
                    // Clicking does nothing when the first stored track is unavailable.
                    if (!music.isAvailable())
                        return;
                    // The player opens only if the track's MP3 is downloaded; otherwise the click
                    // does nothing. FLAG_ACTIVITY_CLEAR_TOP means that if a PlayerActivity is
                    // already in the task, the activities above it are closed and it is reused.
                    if (dlm.fileIsDownloaded(String.valueOf(music.getId_produit()))) {
                        Intent i = new Intent(ItemAdapter.this.mContext, PlayerActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle b = new Bundle();
                        b.putSerializable("music", music);
                        b.putSerializable("type_seance", Constants.TYPE_SEANCE.U);
                        b.putBoolean("playlist", true);
                        i.putExtras(b);
                        ItemAdapter.this.mContext.startActivity(i);
                    }
                }
            });
        }
        else
        {
            // With no stored playlist, both buttons are disabled and dimmed to 0.7 alpha, and the
            // total shows zero.
            buttonOther.setEnabled(false);
            buttonOther.setAlpha(0.7f);

            remove_all_item.setEnabled(false);
            remove_all_item.setAlpha(0.7f);

            textTotalDuration.setText(mContext.getString(R.string.total_duration) + " : " + TimeHelper.formatTime(0));

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_ITEM:
                View v1 = mInflater.inflate(R.layout.music_myplaylist_cell, parent, false);
                return new VHItem(v1);
        }
        // Reached only for a view type other than TYPE_ITEM.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof VHItem) {
            final VHItem holderItem = (VHItem) holder;
            final com.o12s.musiccare.models.PlaylistItem playlistItem = playlistItems.get(position);

            // Runs on every bind and sums the stored playlist, not playlistItems.
            getDuration(textTotalDuration);

            holderItem.textView.setText(playlistItems.get(position).getTrackName());

            holderItem.ic_remove_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses getAdapterPosition at click time rather than the bound position, which
                    // can be out of date after drags.
                    SharedPreference.getInstance().removeSpecifiedFavorite(mContext,holderItem.getAdapterPosition());
                    SharedPreferenceUniqueId.getInstance().removeid(mContext,playlistItem.getUniqueId());
                    remove(playlistItem);
                    // Runs after remove, so the total re-reads storage once the entry is already
                    // gone.
                    getDuration(textTotalDuration);
                    notifyDataSetChanged();
                }
            });

            if(dlm.fileIsDownloaded(String.valueOf(playlistItem.getId_produit()))
                    && imageDlm.fileIsDownloaded(String.valueOf(playlistItem.getId_produit()))){
                Bitmap immutableBitmap = Utils.decodeSampledBitmapFromResource(imageDlm.getFile(String.valueOf(playlistItem.getId_produit())), IMAGE_WIDTH,IMAGE_HEIGHT);
                holderItem.imageViewRounded.setImageBitmap(immutableBitmap);
            } else {
                holderItem.imageViewRounded.setImageResource(R.drawable.stub);
            }
            // The drag starts as soon as the handle receives ACTION_DOWN. Returning false leaves
            // the event to other handlers.
            holderItem.image_menu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holderItem);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Sums getLongueur for every stored entry and scales the sum by 1000 before formatting. For
     * example, lengths of 180 and 240 give 420, so 420000 is passed to formatTime. A null or empty
     * list shows 0.
     */
    private void getDuration(TextView text)
    {
        ArrayList<Playlist> playlists= SharedPreference.getInstance().getPlaylists(this.mContext);
        int total=0;
        if (playlists!=null && playlists.size()>0)
        {
            for (int i=0;i<playlists.size();i++)
            {
                total += playlists.get(i).getMusic().getLongueur();
            }
        }
        text.setText(mContext.getString(R.string.total_duration) + " : " + TimeHelper.formatTime((total * 1000)));
    }


    @Override
    public int getItemCount() {

        return playlistItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from memory only; storage is left unchanged.
        playlistItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // If either index is at or past the end of the list, the list is not reordered.
        if (fromPosition < playlistItems.size() && toPosition < playlistItems.size()) {
            // Adjacent swaps shift the dragged item one slot at a time and keep the others in
            // order. For example, moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(playlistItems, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(playlistItems, i, i - 1);
                }
            }
        }
        globalListPlaylist=playlistItems;

        // Rewrites storage in the new order: clear everything, drop each item's id, then add each
        // item and its id again. An empty list skips the rewrite.
        if(globalListPlaylist.size()>0) {
            SharedPreference.getInstance().clearAll(this.mContext);
            for (int i=0;i< playlistItems.size();i++)
                SharedPreferenceUniqueId.getInstance().removeid(this.mContext,playlistItems.get(i).getUniqueId());

            for (int i = 0; i<globalListPlaylist.size(); i++) {
                SharedPreference.getInstance().addFavorite(this.mContext,globalListPlaylist.get(i));
                SharedPreferenceUniqueId.getInstance().saveId(this.mContext,globalListPlaylist.get(i).getUniqueId());
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Replaces the backing list and rebinds all rows; the button states are not touched.
     */
    public void updateList(List<com.o12s.musiccare.models.PlaylistItem> list) {
        playlistItems = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

    }

    /**
     * Removes by equality. An empty result disables and dims both buttons and zeroes the total;
     * otherwise only the play button is enabled.
     */
    public void remove(com.o12s.musiccare.models.PlaylistItem object){
        playlistItems.remove(object);
        notifyDataSetChanged();

        if (playlistItems==null || playlistItems.size()==0)
        {
            buttonOther.setEnabled(false);
            buttonOther.setAlpha(0.7f);

            remove_all_item.setEnabled(false);
            remove_all_item.setAlpha(0.7f);

            textTotalDuration.setText(mContext.getString(R.string.total_duration) + " : " + TimeHelper.formatTime(0));

        }
        else
            buttonOther.setEnabled(true);
    }

    /**
     * The size is captured before clearing, so notifyItemRangeRemoved gets the old count. Storage
     * is not changed here.
     */
    public void clear(){
        int size = playlistItems.size();
        playlistItems.clear();

        buttonOther.setEnabled(false);
        buttonOther.setAlpha(0.7f);

        remove_all_item.setEnabled(false);
        remove_all_item.setAlpha(0.7f);

        textTotalDuration.setText(mContext.getString(R.string.total_duration) + " : " + TimeHelper.formatTime(0));

        notifyItemRangeRemoved(0, size);
    }


    /**
     * Row holder. A tap on the row goes to the item click listener and does nothing if no listener
     * is set.
     */
    public class VHItem extends RecyclerView.ViewHolder
            implements View.OnClickListener, ItemTouchHelperViewHolder {
        public TextView textView;
        private ImageView imageViewRounded;
        private ImageView ic_remove_music;
        private ImageView image_menu;
        private LinearLayout layout;

        public VHItem(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.title_music);
            imageViewRounded=(ImageView)itemView.findViewById(R.id.image_music_rounded_image);
            ic_remove_music=(ImageView)itemView.findViewById(R.id.ic_remove_music);
            image_menu=(ImageView)itemView.findViewById(R.id.image_menu);
            layout=(LinearLayout)itemView.findViewById(R.id.containerItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getPosition());
            }
        }

        @Override
        public void onItemSelected() {
            // Highlights the row in light gray; onItemClear sets the colour to 0, which is fully
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

}
