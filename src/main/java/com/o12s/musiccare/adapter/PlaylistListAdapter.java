/*
 * Binds a list of music items into rows of a ListView, one cell layout per row, and recycles rows
 * through a ViewHolder kept in each view's tag. Each row shows the item's name and a check or add
 * icon depending on whether the item is already added. Cover art is decoded from a downloaded PNG
 * only when both the MP3 and the PNG for the item's product id are on disk; otherwise a stub image
 * is shown. Unavailable items are drawn faded.
 */
package com.o12s.musiccare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.Utils;
import com.o12s.musiccare.models.MusicItem;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.utils.ImageHelper;

import java.util.List;

public class PlaylistListAdapter extends ArrayAdapter<MusicItem> {
  /**
   * Row layout inflated for each cell; the same id is passed to the ArrayAdapter constructor.
   */
  private static final int mResources = R.layout.music_playlist_cell;
  /**
   * Requested width and height given to the bitmap decoder for cover art.
   */
  private static final int IMAGE_WIDTH = 600;
  private static final int IMAGE_HEIGHT = 600;
  /**
   * dlm looks up MP3 files and imageDlm looks up PNG files, both keyed by the product id as a
   * string.
   */
  private final DownloadManager dlm;
  private final DownloadManager imageDlm;
  private List<MusicItem> objects;
  private List<Playlist> arrayList;
  private Context context;
  private Activity activity;
  private ImageView ic_playlist_add;
  private ListView listView;
  private ViewHolder finalHolder;

  public PlaylistListAdapter(Context context,Activity activity, List<MusicItem> objects,ListView listView) {
    super(context, mResources,objects);
    this.objects=objects;
    this.context=context;
    this.activity=activity;
    dlm=new DownloadManager(DownloadManager.Extension.MP3);
    imageDlm=new DownloadManager(DownloadManager.Extension.PNG);
    this.listView=listView;
  }

  /**
   * Caches a row's child views so a recycled row skips the findViewById lookups.
   */
  class ViewHolder {
    ImageView imageViewRounded;
    ImageView ic_playlist_add;
    RelativeLayout content_list;
    TextView textView;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final MusicItem item = getItem(position);
    View mView=convertView;
    ViewHolder mHolder = null;

    // A null convertView means there is no row to reuse; inflating with attachToRoot false lets
    // the parent supply layout params without adding the view to it.
    if (mView == null) {
     mView = LayoutInflater.from(getContext()).inflate(mResources,parent,false);
     mHolder = new ViewHolder();
     mHolder.content_list=(RelativeLayout)mView.findViewById(R.id.content_list);
      mHolder.textView =  (TextView) mView.findViewById(R.id.title_music);
      mHolder.imageViewRounded=(ImageView) mView.findViewById(R.id.image_music_rounded_image);
      mHolder.ic_playlist_add=(ImageView)mView.findViewById(R.id.ic_playlist_add);
      mView.setTag(mHolder);
    }
    else
    {
      // A recycled row always carries the holder that was set when it was inflated.
      mHolder = (ViewHolder) mView.getTag();
    }
    // Both branches set the icon, because a recycled row may still show the previous item's icon.
    if (item.isAdded())
    {
      mHolder.ic_playlist_add.setImageResource(R.drawable.ic_check);
    }
    else
    {
      mHolder.ic_playlist_add.setImageResource(R.drawable.ic_playlist_add);
    }
    mHolder.textView.setText(item.getNom());
    // -1 is the ARGB value 0xFFFFFFFF, opaque white, used for selected items; all other items use
    // mc_blue.
    mHolder.textView.setTextColor((item.isSelected())?-1:getContext().getResources().getColor(R.color.mc_blue));


    // Art needs both files: for example, an item whose PNG is on disk but whose MP3 is not still
    // gets the stub.
    if(dlm.fileIsDownloaded(String.valueOf(item.getId_produit()))
            && imageDlm.fileIsDownloaded(String.valueOf(item.getId_produit()))){
      Bitmap immutableBitmap = Utils.decodeSampledBitmapFromResource(imageDlm.getFile(String.valueOf(item.getId_produit())), IMAGE_WIDTH,IMAGE_HEIGHT);
      mHolder.imageViewRounded.setImageBitmap(immutableBitmap);
    }
    else
    {
      mHolder.imageViewRounded.setImageResource(R.drawable.stub);
    }

    // Available items get alpha 1 and unavailable ones 0.25. This is set on every bind, so a
    // recycled faded row is reset.
    ImageHelper.setAlpha(mView,(item.isAvailable())?1f:0.25f);


    return mView;
  }

  @Override
  public int getCount() {
    return super.getCount();
  }


}
