/*
 * Shows a dialog with an image, a title and a description taken from its arguments bundle under
 * the keys id, url, title and description. The image comes from the local PNG cache when a file
 * named after id exists there; otherwise ImageLoader fetches it from a fixed remote folder with
 * url appended. Tapping the dismiss text closes the dialog.
 */
package com.o12s.musiccare.fragment;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.activities.PlayerActivity;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.ImageLoader;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Popup pour les vignettes
 */
public class VignettePopup extends DialogFragment {

    public VignettePopup() {
    }

    private DownloadManager imageDlm;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments must not be null here, so the fragment needs its bundle set before it is
        // shown; a missing id reads as 0 and missing strings read as null.
        final int id = getArguments().getInt("id");
        final String url = getArguments().getString("url");
        final String title = getArguments().getString("title");
        final String description = getArguments().getString("description");

        final View rootview = inflater.inflate(R.layout.vignette, container);

        ImageView imageView = (ImageView) rootview.findViewById(R.id.imageView);

        TextView textView = (TextView) rootview.findViewById(R.id.textViewTitle);
        textView.setText(title);

        textView = (TextView) rootview.findViewById(R.id.description);
        textView.setText(description);

        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);
        imageLoader = new ImageLoader(PlayerActivity.activity);

        // DownloadManager builds the cached file name from the id, so id 42 looks for 42.png in
        // the external storage root and decodes that file directly.
        if (imageDlm.fileIsDownloaded(String.valueOf(id))) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageDlm.getFile(String.valueOf(id))));
        } else {
            imageLoader.DisplayImage("http://images.example/upload/modules/mosaic/produit/" + url, imageView);
        }

        TextView div = (TextView) rootview.findViewById(R.id.tap_t_dimiss);

        // If attaching the listener throws, the exception is logged at SEVERE and the view is
        // still returned.
        try {
            div.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    VignettePopup.this.dismiss();
                }
            });
        } catch (Exception ex) {
            Logger.getLogger(PlayerActivity.class.getName()).log(
                    Level.SEVERE, null, ex);
        }

        return rootview;
    }

}
