/*
 * Binds a MusicItem to a list row with its name, a round thumbnail and an offline icon. When both
 * the MP3 and the PNG for the product id are stored, the icon is shown and the stored image is
 * decoded. Otherwise a stub image is shown and the icon is removed. Selected rows switch to white
 * text on blue, and unavailable items are faded to 25%.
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
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.Utils;
import com.o12s.musiccare.models.MusicItem;
import com.o12s.musiccare.utils.ImageHelper;

import java.io.File;
import java.util.List;

public class MusicListAdapter extends ArrayAdapter<MusicItem> {

    /**
     * Decode target for stored thumbnails, twice the size used by the grid cells.
     */
    private static final int IMAGE_WIDTH = 600;
    private static final int IMAGE_HEIGHT = 600;

    private static final int mResources = R.layout.music_list_cell;

    private final DownloadManager dlm;
    private final DownloadManager imageDlm;

    public MusicListAdapter(Context context, List<MusicItem> items) {

        super(context, mResources, items);

        dlm = new DownloadManager(DownloadManager.Extension.MP3);

        // Pour les images...
        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView imageViewRounded;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        boolean fileIsDownloaded;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResources, parent, false);

            holder.textView = (TextView) convertView.findViewById(R.id.title_music);

            holder.imageView = (ImageView) convertView.findViewById(R.id.image_music_downloaded);
            holder.imageViewRounded = (ImageView) convertView.findViewById(R.id.image_music_rounded_image);

            convertView.setTag(holder);
        }

        final MusicItem musicItem = getItem(position);

        // The holder is read back from the tag on every call, which covers both a freshly inflated
        // row and a recycled one.
        holder = (ViewHolder) convertView.getTag();
        holder.textView.setText(musicItem.getNom());

        // Text and background colors both follow isSelected, so a recycled row is reset either
        // way.
        holder.textView.setTextColor(musicItem.isSelected() ? Color.WHITE : getContext().getResources().getColor(R.color.mc_blue));

        // MusicPlayer download check
        fileIsDownloaded = dlm.fileIsDownloaded(String.valueOf(musicItem.getId_produit())) &&
                imageDlm.fileIsDownloaded(String.valueOf(musicItem.getId_produit()));

        // Both files must exist; an MP3 stored without its image still counts as not available
        // offline.
        if (true == fileIsDownloaded) {

            holder.imageView.setVisibility(View.VISIBLE);

            String file = imageDlm.getFile(String.valueOf(musicItem.getId_produit()));
            Bitmap thumbnail = Utils.decodeSampledBitmapFromResource(file, IMAGE_WIDTH, IMAGE_HEIGHT);

            holder.imageViewRounded.setImageBitmap(thumbnail);
        } else {

            holder.imageViewRounded.setImageResource(R.drawable.stub);

            // GONE rather than INVISIBLE, so the icon's space collapses for items not stored
            // offline.
            holder.imageView.setVisibility(View.GONE);
        }

        // Disponibilité
        ImageHelper.setAlpha(convertView, musicItem.isAvailable() ? 1.0f : 0.25f);

        convertView.setBackgroundColor(musicItem.isSelected() ? getContext().getResources().getColor(R.color.mc_blue) :
                Color.WHITE);

        return convertView;
    }
}
