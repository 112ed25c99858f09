/*
 * Shows three objective tiles (asleep, relaxing, boosting), and each opens ChooseMusicActivity
 * with the matching TYPE_SEANCE. With a saved session, all three tiles appear and are clickable at
 * once. Without a session, a progress bar runs while a translation request completes. The music
 * loader then runs with that translation, and only tiles whose letter appears in the returned
 * music list get a click listener; the others are dimmed. If the translation step fails, all tiles
 * are shown dimmed and none is clickable. The translation field must be set by getTraduction
 * before getListMusic reads it.
 */
package com.o12s.musiccare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.loader.MusicLoader;
import com.o12s.musiccare.loader.MusicLoaderListener;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.ImageHelper;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class ChooseObjectiveActivity extends GlobalActivity implements View.OnClickListener{

    /**
     * Filled only on a successful translation response and then handed to MusicLoader; it stays
     * null in the session path.
     */
    public Translation translation;
    private View viewAsleep, viewRelaxing, viewBoosting;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseobjective);

        // Each tile is an included layout that reuses the same child IDs, so the title and image
        // lookups must be scoped to the tile view, not the activity.
        viewAsleep = findViewById(R.id.button_asleep);
        ((TextView) viewAsleep.findViewById(R.id.title_button_target)).setText(getResources().getString(R.string.btn_asleep));
        ((ImageView) viewAsleep.findViewById(R.id.image_button_target)).setImageResource(R.drawable.montage_l);
        // Tiles start hidden so nothing can be tapped until the session check or the loader
        // decides their state.
        viewAsleep.setVisibility(View.INVISIBLE);

        viewRelaxing = findViewById(R.id.button_relaxing);
        ((TextView) viewRelaxing.findViewById(R.id.title_button_target)).setText(getResources().getString(R.string.btn_relaxing));
        ((ImageView) viewRelaxing.findViewById(R.id.image_button_target)).setImageResource(R.drawable.montage_u);
        viewRelaxing.setVisibility(View.INVISIBLE);

        viewBoosting = findViewById(R.id.button_boosting);
        ((TextView) viewBoosting.findViewById(R.id.title_button_target)).setText(getResources().getString(R.string.btn_boosting));
        ((ImageView) viewBoosting.findViewById(R.id.image_button_target)).setImageResource(R.drawable.montage_j);
        viewBoosting.setVisibility(View.INVISIBLE);

        progressBar = (android.widget.ProgressBar)findViewById(R.id.progressBarVisitor);
        progressBar.setVisibility(View.INVISIBLE);

        // Logged-in branch: every objective is offered without checking which music exists.
        if (UserHelper.hasASession(getBaseContext())){
            viewAsleep.setVisibility(View.VISIBLE);
            viewAsleep.setOnClickListener(this);

            viewRelaxing.setVisibility(View.VISIBLE);
            viewRelaxing.setOnClickListener(this);

            viewBoosting.setVisibility(View.VISIBLE);
            viewBoosting.setOnClickListener(this);
        }else{
            // Only the visitor branch enables the up arrow and starts the network chain; tiles
            // stay hidden until a callback reveals them.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            getTraduction();
        }
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, ChooseMusicActivity.class);

        // The tapped tile is matched by identity to a session type; a view matching none would
        // start ChooseMusicActivity with no type_seance extra.
        if (v.equals(viewAsleep)){
            bundle.putSerializable("type_seance", Constants.TYPE_SEANCE.L);
        }else if (v.equals(viewRelaxing)){
            bundle.putSerializable("type_seance", Constants.TYPE_SEANCE.U);
        }else if (v.equals(viewBoosting)){
            bundle.putSerializable("type_seance", Constants.TYPE_SEANCE.J);
        }

        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * First network step of the visitor path; success stores the translation and chains into
     * getListMusic, and any failure ends in showObjectivesUnavailable.
     */
    private void getTraduction(){
        TranslationRequest translationRequest = new TranslationRequest(getBaseContext());
        translationRequest.setLanguage(getString(R.string.language));
        getSpiceManager().execute(translationRequest, new RequestListener<TranslationResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                showObjectivesUnavailable();
            }

            @Override
            public void onRequestSuccess(TranslationResult translationResult) {
                if(translationResult != null && translationResult.isSuccess())
                {
                    translation = translationResult.getResult();
                    getListMusic();
                }
                else
                {
                    showObjectivesUnavailable();
                }
            }
        });
    }

    /**
     * Reveals the tiles at 0.25 alpha without attaching listeners, so they look disabled and
     * ignore taps.
     */
    private void showObjectivesUnavailable(){
        progressBar.setVisibility(View.INVISIBLE);
        viewAsleep.setVisibility(View.VISIBLE);
        viewRelaxing.setVisibility(View.VISIBLE);
        viewBoosting.setVisibility(View.VISIBLE);
        ImageHelper.setAlpha(viewAsleep, 0.25f);
        ImageHelper.setAlpha(viewRelaxing, 0.25f);
        ImageHelper.setAlpha(viewBoosting, 0.25f);
    }

    private void getListMusic(){
        MusicLoader loader = new MusicLoader(new MusicLoaderListener() {
            @Override
            public void musicListResult(List<Music> listMusic) {
                progressBar.setVisibility(View.INVISIBLE);
                viewAsleep.setVisibility(View.VISIBLE);
                viewRelaxing.setVisibility(View.VISIBLE);
                viewBoosting.setVisibility(View.VISIBLE);
                boolean hasAsleep = false;
                boolean hasRelaxing = false;
                boolean hasBoosting = false;

                // The letters checked here match the TYPE_SEANCE values used in onClick; for
                // example, a list holding only "U" tracks leaves relaxing clickable and dims
                // asleep and boosting.
                for (Music m:listMusic) {
                    if (m.getGratuite().equals("L")){
                        hasAsleep = true;
                    }else if(m.getGratuite().equals("U")){
                        hasRelaxing = true;
                    }else if(m.getGratuite().equals("J")){
                        hasBoosting = true;
                    }
                }
                if(!hasAsleep){
                    ImageHelper.setAlpha(viewAsleep, 0.25f);
                }else {
                    viewAsleep.setOnClickListener(ChooseObjectiveActivity.this);
                }
                if(!hasRelaxing){
                    ImageHelper.setAlpha(viewRelaxing, 0.25f);
                }else {
                    viewRelaxing.setOnClickListener(ChooseObjectiveActivity.this);
                }
                if(!hasBoosting){
                    ImageHelper.setAlpha(viewBoosting, 0.25f);
                }else {
                    viewBoosting.setOnClickListener(ChooseObjectiveActivity.this);
                }
            }
        });
        // Relies on translation already being set by the getTraduction success callback.
        loader.loadMusic(ChooseObjectiveActivity.this, translation);
    }
}
