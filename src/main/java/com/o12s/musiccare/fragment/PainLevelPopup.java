package com.o12s.musiccare.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.o12s.musiccare.R;
import com.o12s.musiccare.webservices.JsonSpiceService;
import com.o12s.musiccare.webservices.request.PutPainLevelRequest;
import com.o12s.musiccare.webservices.result.PutPainLevelResult;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Popup pour entrer le niveau de douleurs
 */
public class PainLevelPopup extends DialogFragment {

    /**
     * Key under which newInstance stores the id of the session's pain record (the
     * id_stat_level that PainLevelRequest gives; the player passes it) in the arguments bundle; onCreateView reads
     * it back with the same key.
     */
    private static final String MUSIC_KEY = "MUSIC";
    private int idMusic;
    /**
     * Static, so it is shared by every instance and holds the application context from the latest
     * newInstance call; the OK button builds its request with it.
     */
    private static Context _context;

    /**
     * Pain level sent to the server; it stays 0 until a radio button is checked.
     */
    private int seuil = 0;
    private PainLevelPopupListener listener;


    /**
     * Called from onDismiss with the level chosen, so it fires whenever the popup closes, whether
     * through the OK button or any other dismissal.
     */
    public interface PainLevelPopupListener {
        public void onClose(int seuil);
    }

    public PainLevelPopup() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Arguments are set by newInstance; getInt gives 0 when the key is absent.
        idMusic = getArguments().getInt(MUSIC_KEY);


        final View rootview = inflater.inflate(R.layout.update_pain, container);

        RadioGroup rgroup = (RadioGroup) rootview.findViewById(R.id.layoutGroup);

        if (rgroup != null) {

            rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Maps each radio button id to a level from 0 to 10; any other id leaves the
                    // level unchanged.
                    switch (checkedId) {
                        case R.id.seuil0:
                            seuil = 0;
                            break;
                        case R.id.seuil1:
                            seuil = 1;
                            break;
                        case R.id.seuil2:
                            seuil = 2;
                            break;
                        case R.id.seuil3:
                            seuil = 3;
                            break;
                        case R.id.seuil4:
                            seuil = 4;
                            break;
                        case R.id.seuil5:
                            seuil = 5;
                            break;
                        case R.id.seuil6:
                            seuil = 6;
                            break;
                        case R.id.seuil7:
                            seuil = 7;
                            break;
                        case R.id.seuil8:
                            seuil = 8;
                            break;
                        case R.id.seuil9:
                            seuil = 9;
                            break;
                        case R.id.seuil10:
                            seuil = 10;
                            break;

                    }

                }
            });
        }

        final Button button = (Button) rootview.findViewById(R.id.okButton);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("seuil", "PainLevelPopup " + seuil);

                // With a listener (the level before the session, which has no record yet), the level
                // goes to it and no record is updated.
                if (listener != null) {
                    PainLevelPopup.this.dismiss();
                    return;
                }

                PutPainLevelRequest pr = new PutPainLevelRequest(_context);
                pr.setId(idMusic);
                pr.setLevel(seuil);

                // A new SpiceManager is created and started on each click, using the static
                // context.
                final SpiceManager spiceManager = new SpiceManager(JsonSpiceService.class);
                spiceManager.start(_context);

                spiceManager.execute(pr, new RequestListener<PutPainLevelResult>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Log.e("REQUEST FAILURE", "SpiceException " + spiceException.getLocalizedMessage());
                        spiceManager.shouldStop();
                    }

                    @Override
                    public void onRequestSuccess(PutPainLevelResult result) {
                        spiceManager.shouldStop();

                        if (result != null && result.isSuccess()) {
                            Log.i("REQUEST SUCCESS", "pain update");

                        }

                    }
                });


                // The popup closes as soon as the request is queued, without waiting for the
                // result; failure and success are only logged.
                PainLevelPopup.this.dismiss();
            }
        });


        return rootview;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener.onClose(seuil);
    }

    /**
     * Use this factory rather than the constructor so that id reaches the arguments bundle
     * and the static context is set.
     */
    public static PainLevelPopup newInstance(int idMusic, Context _c) {
        _context = _c.getApplicationContext();
        Bundle bundle = new Bundle();
        bundle.putInt(MUSIC_KEY, idMusic);
        PainLevelPopup painPopup = new PainLevelPopup();
        painPopup.setArguments(bundle);
        return painPopup;
    }

    public void setListener(PainLevelPopupListener listener) {
        this.listener = listener;
    }

    public PainLevelPopupListener getListener() {
        return listener;
    }

}
