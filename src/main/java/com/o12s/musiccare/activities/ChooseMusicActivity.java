/*
 * Lists music grouped by category for one session type and opens the player for a tapped track. On
 * a fresh start it chains three asynchronous steps: it fetches a translation, then loads
 * categories, then loads music, and each step starts the next from its callback. At each loading
 * step the loadCatFromBdd flag chooses between the local database and the network source, which
 * uses the translation. The music and category lists are created once and handed to the adapter,
 * then filled in place. Across rotation both lists are saved as JSON and restored instead of being
 * reloaded.
 */
package com.o12s.musiccare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.CategoriesAdapter;
import com.o12s.musiccare.adapter.CategoriesAdapterListener;
import com.o12s.musiccare.loader.CategoriesLoader;
import com.o12s.musiccare.loader.CategoriesLoaderListener;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.MusicLoader;
import com.o12s.musiccare.loader.MusicLoaderListener;
import com.o12s.musiccare.models.Category;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseMusicActivity extends GlobalActivity implements CategoriesAdapterListener {

    private static final String LIST_MUSIC = "LIST_MUSIC";
    private static final String LIST_CATEGORIES = "LIST_CATEGORIES";

    private ListView listViewCategories;
    private CategoriesAdapter mAdapter;
    private List<Music> listMusic;
    private List<Category> listCategories;
    private Map<Integer,Category> mapCategories;
    private Constants.TYPE_SEANCE typeSeance;
    public Translation translation;
    public Boolean loadCatFromBdd;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosemusic);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null for an intent with no extras, so this activity must be started
        // with a bundle holding type_seance; the value is passed on to the player.
        typeSeance = (Constants.TYPE_SEANCE) bundle.getSerializable("type_seance");

        // This must run first, because initAdapter is where listMusic, listCategories and
        // mapCategories are created.
        initAdapter();
        listViewCategories = (ListView) this.findViewById(R.id.listViewCategories);
        listViewCategories.setAdapter(mAdapter);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Restoring needs both keys; if either is missing, the whole load chain runs again from
        // the translation request.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(LIST_MUSIC)
                && savedInstanceState.containsKey(LIST_CATEGORIES)) {
            String listMusicSerialized = (String) savedInstanceState.getSerializable(LIST_MUSIC);
            Type type = new TypeToken<List<Music>>(){}.getType();
            List<Music> listMusicNews = (List<Music>) new Gson().fromJson(listMusicSerialized,type);

            String listCategoriesSerialized = (String) savedInstanceState.getSerializable(LIST_CATEGORIES);
            type = new TypeToken<List<Category>>(){}.getType();
            List<Category> listCategoriesNews = (List<Category>) new Gson().fromJson(listCategoriesSerialized,type);

            // If either list fails to parse, neither is added and no reload starts, so the screen
            // shows empty lists rather than half the data.
            if (listMusicNews != null && listCategoriesNews != null) {
                listMusic.addAll(listMusicNews);
                listCategories.addAll(listCategoriesNews);
            }
            else {
                listViewCategories.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();

        } else {
            getTraduction();
        }
    }

    /** Sauvegarde des données avant la rotation **/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Gson turns each list into a JSON string, which is stored in the bundle as a Serializable
        // and read back with a TypeToken in onCreate.
        outState.putSerializable(LIST_MUSIC,new Gson().toJson(this.listMusic));
        outState.putSerializable(LIST_CATEGORIES,new Gson().toJson(this.listCategories));

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the adapter the activity is in the background; onResume only refreshes the list.
        mAdapter.setActivityVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Every outcome leads to getListCategories. A failed request or an unsuccessful result sets
     * loadCatFromBdd to true so the local database is used. Only a successful result keeps a
     * translation and uses the network loaders.
     */
    private void getTraduction() {
        TranslationRequest translationRequest = new TranslationRequest(getBaseContext());
        translationRequest.setLanguage(getString(R.string.language));
        getSpiceManager().execute(translationRequest, new RequestListener<TranslationResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                loadCatFromBdd = true;
                getListCategories();
            }

            @Override
            public void onRequestSuccess(TranslationResult translationResult) {
                if (translationResult != null && translationResult.isSuccess()) {
                    translation = translationResult.getResult();
                    loadCatFromBdd = false;
                }
                else {
                    loadCatFromBdd = true;
                }

                getListCategories();
            }
        });
    }

    private void getListCategories() {
        progressBar.setVisibility(View.VISIBLE);
        listViewCategories.setVisibility(View.GONE);

        CategoriesLoader categoriesLoader = new CategoriesLoader(new CategoriesLoaderListener() {
            @Override
            public void categoriesListResult(List<Category> categories, Boolean categoriesFromBDD) {
                // The map keeps one category per position, so a later category with the same
                // position replaces an earlier one. The flag the loader reports then replaces
                // loadCatFromBdd, and getListMusic reads it to choose its source.
                if (categories != null) {
                    mapCategories.clear();
                    for (Category c : categories)
                        mapCategories.put(c.getPosition(), c);
                    listCategories.addAll(mapCategories.values());
                    loadCatFromBdd = categoriesFromBDD;
                    getListMusic();
                } else {
                    // A null list means no categories could be loaded, so the user sees the
                    // no-connection message and the screen closes.
                    Toast.makeText(ChooseMusicActivity.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        if (loadCatFromBdd) {
            categoriesLoader.loadCategoriesFromBDD(this);
        }
        else {
            categoriesLoader.loadCategories(this, translation);
        }
    }

    private void getListMusic() {
        MusicLoader musicLoader = new MusicLoader(new MusicLoaderListener() {
            @Override
            public void musicListResult(List<Music> musics) {
                if (musics != null) {
                    for (Music m : musics){
                        // For example, a track whose gratuite is "N" is available only when
                        // isConnectable is true; any other value makes it available to every user.
                        if (UserHelper.isConnectable(getBaseContext()) || !m.getGratuite().equals("N")){
                            m.setAvailable(true);
                        } else {
                            m.setAvailable(false);
                        }
                    }
                    listMusic.addAll(musics);
                }

                // This also runs for a null list, so the spinner is always hidden and the
                // categories are shown, possibly with no music.
                mAdapter.notifyDataSetChanged();
                listViewCategories.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

        if (loadCatFromBdd) {
            musicLoader.loadMusicFromBDD(this);
        }
        else {
            musicLoader.loadMusic(this, translation);
        }
    }

    private void initAdapter() {
        listMusic = new ArrayList<>();
        listCategories = new ArrayList<>();
        mapCategories = new HashMap<>();
        // The adapter holds these same list objects, so they must be filled with addAll rather
        // than replaced for the adapter to see new data.
        mAdapter = new CategoriesAdapter(this, R.layout.list_item_category, listCategories, listMusic);
        mAdapter.setCategoriesAdapterListener(this);
    }


    @Override
    public void itemMusicTap(Music music) {
        DownloadManager downloadManager = new DownloadManager(DownloadManager.Extension.MP3);

        // An unavailable track always gives the no-subscription message. An available track opens
        // the player when the device is online or when an MP3 for its product id is reported as
        // downloaded; otherwise the no-connection message is shown.
        if (music.isAvailable()) {
            if (ConnectivityBroadcastReceiver.isConnected(this) || downloadManager.fileIsDownloaded(String.valueOf(music.getId_produit()))) {
                Intent intent = new Intent(this, PlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("music", music);
                bundle.putSerializable("type_seance",typeSeance);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else {
                Toast.makeText(this, this.getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.no_subscription), Toast.LENGTH_SHORT).show();
        }
    }
}
