/*
 * Fills a grid cell for each Music with its name, thumbnail, offline badge, new label and an
 * availability fade. Thumbnails are looked up on disk by product id through a PNG DownloadManager.
 * A missing thumbnail is queued for download while ImageLoader shows it from the network. The
 * offline badge requires both the MP3 and the PNG for that id, and setActivityVisible(false)
 * cancels pending image downloads.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.ImageLoader;
import com.o12s.musiccare.loader.Utils;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.utils.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MusicGridAdapter extends ArrayAdapter<Music> {

    /**
     * Target size passed to Utils.decodeSampledBitmapFromResource when decoding a stored
     * thumbnail.
     */
    private static final int IMAGE_WIDTH = 300;
    private static final int IMAGE_HEIGHT = 300;

    private static final int mLayoutId = R.layout.music_grid_cell;

    private final DownloadManager dlm;
    private final DownloadManager imageDlm;
    private final ImageLoader imageLoader;

    public MusicGridAdapter(Context context, ArrayList<Music> items) {

        super(context, mLayoutId, items);

        imageLoader = new ImageLoader(context);
        dlm = new DownloadManager(DownloadManager.Extension.MP3);

        // Pour les images...
        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);
    }

    class ViewHolder {
        ImageView imageView;
        ImageView imageViewDownloaded;
        TextView textView;
        TextView textViewNew;
    }

    /**
     * Only hiding has an effect; later getView calls start downloads again for thumbnails still
     * missing.
     */
    public void setActivityVisible(boolean visible) {
        if (visible == false) {
            imageDlm.cancel();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Music music = getItem(position);

        boolean fileIsDownloaded;

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.music_grid_cell, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.image_music);
            holder.imageViewDownloaded = (ImageView) convertView.findViewById(R.id.image_music_downloaded);
            holder.textView = (TextView) convertView.findViewById(R.id.music_cell_title);
            holder.textViewNew = (TextView) convertView.findViewById(R.id.music_cell_new);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(music.getNom());

        // Téléchargement des images
        String fileName = String.valueOf(music.getId_produit());

        fileIsDownloaded = imageDlm.fileIsDownloaded(fileName);

        if (true == fileIsDownloaded) {

            String file = imageDlm.getFile(fileName);
            final Bitmap thumbnail = Utils.decodeSampledBitmapFromResource(file, IMAGE_WIDTH, IMAGE_HEIGHT);

            holder.imageView.setImageBitmap(thumbnail);

        } else {

            // A failure to start the download is swallowed; the cell still gets its image from
            // ImageLoader below.
            try {
                imageDlm.startDownloading("http://media.example/upload/modules/mosaic/produit/" + music.getThumbnail(), String.valueOf(music.getId_produit()));
            } catch (IOException e) {}

            imageLoader.DisplayImage("http://media.example/upload/modules/mosaic/produit/" + music.getThumbnail(), holder.imageView);
        }

        // MusicPlayer download check
        fileIsDownloaded = dlm.fileIsDownloaded(fileName) && imageDlm.fileIsDownloaded(fileName);
        if (true == fileIsDownloaded) {

            // On a le fichier mp3
            holder.imageViewDownloaded.setImageResource(R.drawable.ico_dispo_hors_ligne);

        } else {

            holder.imageViewDownloaded.setImageBitmap(null);
        }

        // Nouveauté
        holder.textViewNew.setVisibility(music.isNouveaute() ? View.VISIBLE : View.INVISIBLE);

        // Disponibilité
        if (!music.isAvailable()) {
            ImageHelper.setAlpha(convertView, 0.25f);
        } else {
            ImageHelper.setAlpha(convertView, 1.0f);
        }

        return convertView;
    }
}
