/*
 * Shows an introduction screen. It asks for storage permissions, colours part of the how-to text,
 * and opens ChooseObjectiveActivity when the layout is tapped. stopPlaying releases mPlayer only
 * when it is not null.
 */
package com.o12s.musiccare.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.o12s.musiccare.R;

public class PresentationActivity extends Activity {
    private MediaPlayer mPlayer;

    /**
     * Request code passed with the permission request, to tell its result apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation);
        // Initial create or re-show of the dialog for standard permissions.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_EXTERNAL_STORAGE);

        RelativeLayout view=(RelativeLayout)findViewById(com.o12s.musiccare.R.id.message_presentation);
        TextView howto= (TextView)findViewById(com.o12s.musiccare.R.id.howto);
        if ("soundcareBuild".equals("SoundCare")) {


            Spannable wordtoSpan = new SpannableString(howto.getText());
            // Colours one character, from index length-10 up to length-9 exclusive; for a
            // 50-character text that is index 40.
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), howto.getText().length() - 10, howto.getText().length() - 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            howto.setText(wordtoSpan);
        }
        else{
            Spannable wordtoSpan = new SpannableString(howto.getText());
            // Colours black five characters, from length-7 up to length-2 exclusive; for a
            // 50-character text that is indices 43 to 47. The text needs at least 7 characters, or
            // the start index is negative.
            wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), (howto.getText().length() - 7), (howto.getText().length() -2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            howto.setText(wordtoSpan);

        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stops any playback before leaving. finish() keeps this screen out of the
                        // back stack.
                        stopPlaying();
                        Intent intent = new Intent(PresentationActivity.this, ChooseObjectiveActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlaying();
    }

    /**
     * Setting the field to null after release makes a second call, such as onDestroy after the
     * click, do nothing.
     */
    protected void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

}
