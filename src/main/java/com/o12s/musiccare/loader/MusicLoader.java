/*
 * Loads the music list by reading the local table first and then asking the server through the
 * activity's SpiceManager. On failure or a null result the listener receives the stored list. On
 * success the table is emptied and refilled with every fetched item after its name and description
 * are taken from the translation, and the listener receives the fetched list. loadMusicFromBDD
 * only reads the table.
 */
package com.o12s.musiccare.loader;

import android.util.Log;

import com.o12s.musiccare.BDD.MusicBDD;
import com.o12s.musiccare.activities.GlobalActivity;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.webservices.request.GetMusicRequest;
import com.o12s.musiccare.webservices.result.GetMusicResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * chargement des musiques et traduction
 */
public class MusicLoader {


    private MusicLoaderListener listener;
    private List<Music> listMusic;
    private List<Music> listMusicBdd;
    private MusicBDD musicBddd;


    public MusicLoader(MusicLoaderListener l) {

        listener = l;
    }

    public void loadMusic(final GlobalActivity activity, final Translation translation) {
        listMusic = new ArrayList<Music>();
        listMusicBdd = new ArrayList<Music>();

        //On recupere la liste de la BDD
        musicBddd = new MusicBDD(activity);
        musicBddd.open();
        // The stored list is read before the request so it is ready as the fallback for either
        // failure path.
        listMusicBdd = musicBddd.getAll();

        musicBddd.close();

        GetMusicRequest req = new GetMusicRequest(activity.getBaseContext());
        activity.getSpiceManager().execute(req, new RequestListener<GetMusicResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.e("ERROR REQUEST", "error category");
                if (listener != null) {
                    listener.musicListResult(listMusicBdd);
                }
            }

            @Override
            public void onRequestSuccess(GetMusicResult r) {
                if (r == null) {
                    if (listener != null) {
                        listener.musicListResult(listMusicBdd);
                    }
                    return;
                }

                listMusic.addAll(r.getResult());
                
                //creation de la BDD
                musicBddd.open();
                // The table is replaced, not merged: with A and B stored and B and C fetched, it
                // ends up holding B and C. Removal comes first, so an exception in the loop, such
                // as getMusicWithId returning null for an id, leaves the table partly filled and
                // the listener uncalled.
                musicBddd.removeAll();
                for (Music m : listMusic) {
                    m.setNom(translation.getMusicWithId(m.getId_produit()).getNom());
                    m.setDescription(translation.getMusicWithId(m.getId_produit()).getDescription());
                    musicBddd.insertMusic(m);

                }
                musicBddd.close();

                if (listener != null) {
                    listener.musicListResult(listMusic);
                }
            }
        });
    }

    /** Recupère les musiques depuis la BDD */
    public void loadMusicFromBDD(GlobalActivity activity) {
        listMusicBdd = new ArrayList<>();
        //On recupere la lsite de la BDD

        musicBddd = new MusicBDD(activity);
        musicBddd.open();
        listMusicBdd = musicBddd.getAll();

        musicBddd.close();
        // Unlike loadMusic, this calls the listener before returning rather than from a request
        // callback.
        if (listener != null) {
            listener.musicListResult(listMusicBdd);
        }
    }
}
