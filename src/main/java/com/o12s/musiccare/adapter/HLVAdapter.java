/*
 * Feeds a RecyclerView with cards that pair a name from alName with the bitmap at the same index
 * in alImage. The count comes from alName, so alImage must be at least as long. Each bind gives
 * the card a fresh sweep gradient of three random, fully saturated colors. The card whose name
 * equals currentTrackName is drawn opaque and the rest are dimmed. The color helpers work in HSV
 * space through android.graphics.Color.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.activities.PlayerActivity;
import com.o12s.musiccare.loader.DownloadManager;

import java.util.ArrayList;
import java.util.Random;

public class HLVAdapter extends RecyclerView.Adapter<HLVAdapter.ViewHolder> {

    private ArrayList<String> alName;
    private ArrayList<Bitmap> alImage;

    private Context context;
    private RelativeLayout mRelativeLayout;
    private Random mRandom = new Random();
    private PlayerActivity playerActivity;
    /**
     * Compared with equals against each name during binding, so it must not be null.
     */
    private String currentTrackName;
    private final DownloadManager dlm;

    public HLVAdapter(Context context, ArrayList<String> alName, ArrayList<Bitmap> alImage, PlayerActivity playerActivity, String currentTrackName) {

        this.context = context;
        this.alName = alName;
        this.alImage = alImage;
        this.playerActivity = playerActivity;
        this.currentTrackName = currentTrackName;

        this.dlm = new DownloadManager(DownloadManager.Extension.MP3);
    }



    @Override
    public HLVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new HLVAdapter.ViewHolder(view);
    }

    /**
     * Requires API 16 because View.setBackground was added at that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final HLVAdapter.ViewHolder holder, final int position) {
        holder.tvSpecies.setText(alName.get(position));
        holder.imgThumbnail.setImageBitmap(alImage.get(position));

        // A new random gradient is built on each bind, so a card's colors change whenever it is
        // rebound or scrolled back into view.
        holder.rl.setBackground(getGradientDrawable());



        // Alpha
        if (currentTrackName.equals(alName.get(position))) {
            holder.rl.setAlpha(1);
        } else {
            holder.rl.setAlpha((float) 0.4);
        }

    }



    @Override
    public int getItemCount() {
        return alName.size();
    }


    /**
     * Holds the name, thumbnail and background container of one card; clicks on the card are
     * received by onClick.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvSpecies;
        public ImageView imgThumbnail;
        public RelativeLayout rl;
        private ItemClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);

            imgThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            tvSpecies = (TextView) itemView.findViewById(R.id.tv_species);
            rl = (RelativeLayout) itemView.findViewById(R.id.rl);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }



    /**
     * Embosses the text with light from direction {1,5,1}, ambient light 0.8, specular 8 and blur
     * radius 7.
     */
    protected void applyEmbossMaskFilter(TextView textView) {
        // apply an emboss mask filter
        EmbossMaskFilter emboss =
                new EmbossMaskFilter(new float[]{1f, 5f, 1f},
                        0.8f, 8f, 7f);

        // remember to disable hardware acceleration or
        // it wont work!!!!
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(emboss);
    }

    // Generate a random color
    protected int getRandomHSVColor() {

        // Generate a random hue value between 0 to 360
        int hue = mRandom.nextInt(361);

        // We make the color depth full
        float saturation = 1.0f;

        // We make a full bright color
        float value = 1.0f;

        // We avoid color transparency
        int alpha = 255;

        // Finally, generate the color
        int color = Color.HSVToColor(alpha, new float[]{hue, saturation, value});

        // Return the color
        return color;
    }

    /**
     * The three colors sweep around the center; onBindViewHolder calls this for every bind.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected GradientDrawable getGradientDrawable() {

        // Initialize a new GradientDrawable
        GradientDrawable gd = new GradientDrawable();

        // Sweep gradient
        gd.setGradientType(GradientDrawable.SWEEP_GRADIENT);

        // Set the background color
        gd.setColors(new int[]{
                getRandomHSVColor(),
                getRandomHSVColor(),
                getRandomHSVColor()
        });

        return gd;
    }

    // Custom method to get a darker color
    protected int getDarkerColor(int color) {
        // Scales brightness by 0.8 while keeping hue and saturation: value 1.0 becomes 0.8, 0.5
        // becomes 0.4.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    // Custom method to get a lighter color
    protected int getLighterColor(int color) {
        // Maps brightness into 0.2 to 1.0: value 0 becomes 0.2, 0.5 becomes 0.6, 1.0 stays 1.0.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 0.2f + 0.8f * hsv[2]; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    // Custom method to reverse a given color
    protected int getReverseColor(int color) {
        // Rotates the hue by 180 degrees, keeping saturation and value: hue 270 gives 90, 30 gives
        // 210. Alpha is dropped, since HSVToColor without alpha returns an opaque color.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float hsv[] = new float[3];

        Color.RGBToHSV(red, green, blue, hsv);

        // Make reverse hue
        hsv[0] = (hsv[0] + 180) % 360;

        color = Color.HSVToColor(hsv);

        return color;
    }




}
