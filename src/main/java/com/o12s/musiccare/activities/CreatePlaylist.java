/*
 * Lets the user build a playlist from a music catalogue, and downloads and encrypts each chosen
 * track so it can be stored. Startup fetches a translation, then categories, then the music list,
 * and each step picks the remote source or the local database from the previous step's result;
 * offline, the local database is also read at once. Tapping a row toggles its place in the
 * playlist kept in shared preferences and, when online, queues the row's list index in
 * selectedMusics. The queue is processed one track at a time: the MP3 goes to a temporary file,
 * then the cover is fetched, then the track is encrypted, and the completion callback calls
 * downloadAtPosition again to move on. currentPosition, isDownloadingMusic, essai and
 * downloadRunning carry that state between the callbacks.
 */
package com.o12s.musiccare.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.adapter.PlaylistListAdapter;
import com.o12s.musiccare.loader.CategoriesLoader;
import com.o12s.musiccare.loader.CategoriesLoaderListener;
import com.o12s.musiccare.loader.DownloadManager;
import com.o12s.musiccare.loader.MusicLoader;
import com.o12s.musiccare.loader.MusicLoaderListener;
import com.o12s.musiccare.models.Category;
import com.o12s.musiccare.models.Music;
import com.o12s.musiccare.models.MusicItem;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.utils.Constants;
import com.o12s.musiccare.utils.Crypto;
import com.o12s.musiccare.utils.CryptoListener;
import com.o12s.musiccare.utils.SharedPreference;
import com.o12s.musiccare.utils.SharedPreferenceUniqueId;
import com.o12s.musiccare.utils.connectivity.ConnectivityBroadcastReceiver;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.TranslationResult;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for encryption, download and row-click events, so the callbacks below
 * share the activity's fields instead of carrying state themselves.
 */
public class CreatePlaylist extends GlobalActivity implements CryptoListener, DownloadManager.DownloadMusicListener, AdapterView.OnItemClickListener {

    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * dlm and imageDlm are used only to check whether files exist and to build file paths; they
     * are never given a listener.
     */
    private DownloadManager dlm;
    /**
     * downloadMusic and downloadImage perform the transfers and report back to this activity
     * through progressDownloadPercent, downloadEnded and failed.
     */
    private DownloadManager downloadMusic;
    private DownloadManager downloadImage;
    private DownloadManager imageDlm;
    private TextView textView;
    private ListView listView;
    /**
     * Index into selectedMusics, not into listMusic, of the track being processed; finishDownload
     * resets it to 0.
     */
    private int currentPosition;
    private int percent;
    /**
     * Counts repeated attempts on the same track title in downloadAtPosition; once it reaches 3,
     * that track is skipped.
     */
    private int essai;
    private Button buttonDownload;
    /**
     * Rows shown by the adapter; getListMusic replaces its contents, and selectedMusics and
     * currentPosition refer into it by index.
     */
    private ArrayList<MusicItem> listMusic;
    /**
     * Queue of listMusic indices to download, in tap order, filled by selectMusic.
     */
    private ArrayList<Integer> selectedMusics = new ArrayList<Integer>();
    private AudioManager audio_mngr;
    private PlaylistListAdapter mAdapter;
    private String currentSongTitle;
    /**
     * True between the start of the MP3 transfer and its downloadEnded call, so downloadEnded can
     * tell the track from the cover.
     */
    private boolean isDownloadingMusic;
    private Translation translation;
    /**
     * Whether categories and music come from the local database instead of the remote service; set
     * from the translation result, then overwritten by the categories loader.
     */
    private boolean loadCatFromBdd;
    private Button selectAllButton;
    /**
     * Stored playlist entries read once in onCreate, used only by comparable to mark rows already
     * in the playlist.
     */
    private List<Playlist> arrayList;
    private boolean endDownload = false;
    /**
     * Set when a track transfer starts and cleared by finishDownload and isTerminated; onItemClick
     * checks it so a second run is not started.
     */
    private boolean downloadRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen size class picks the orientation: large gives landscape, the values 2 and 1
        // (Android's normal and small size classes) give portrait, and anything else, such as
        // extra large, gives landscape.
        int layout = getResources().getConfiguration().screenLayout;
        if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        getSupportActionBar().hide();
        setContentView(R.layout.playlist_cell);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        // Created with the same MP3 and PNG extensions as downloadMusic and downloadImage below.
        dlm = new DownloadManager(DownloadManager.Extension.MP3);
        imageDlm = new DownloadManager(DownloadManager.Extension.PNG);
        textView = (TextView) findViewById(R.id.textView);
        textView.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listviewcreate);
        currentPosition = 0;
        listMusic = new ArrayList<>();
        arrayList = SharedPreference.getInstance().getPlaylists(this);

        // Offline, rows are filled from the local database at once; the adapter is attached first,
        // and the listener adds to the same listMusic instance the adapter was given.
        if (!ConnectivityBroadcastReceiver.isConnected(this)) {
            MusicLoader musicLoader = new MusicLoader(new MusicLoaderListener() {
                @Override
                public void musicListResult(List<Music> audios) {
                    for (Music status : audios) {
                        // A track is available when the user is connectable or its getGratuite
                        // value is anything other than "N"; for example, a track marked "N" stays
                        // unavailable unless isConnectable returns true.
                        boolean connected = UserHelper.isConnectable(getBaseContext()) || !status.getGratuite().equals("N");
                        status.setAvailable(connected);
                        listMusic.add(new MusicItem(status));
                    }
                    for (int i = 0; i < listMusic.size(); i++) {
                        listMusic.get(i).setAdded(comparable(listMusic.get(i).getNom()));
                    }
                }
            });
            mAdapter = new PlaylistListAdapter(this, this, listMusic, listView);
            mAdapter.notifyDataSetChanged();
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
            musicLoader.loadMusicFromBDD(st_Activity);
        }
        downloadMusic = new DownloadManager(DownloadManager.Extension.MP3);
        downloadMusic.setListener(this);

        downloadImage = new DownloadManager(DownloadManager.Extension.PNG);
        downloadImage.setListener(this);

        // Online, the bar spins until getListMusic finishes or a download reports progress and
        // makes it determinate.
        if (ConnectivityBroadcastReceiver.isConnected(this)) {
            progressBar.setIndeterminate(true);
        }
        // Starts the translation, category and music chain in both the online and offline cases,
        // so rows loaded offline above are later replaced by getListMusic.
        getTraduction();
        audio_mngr = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds rows for the given list and view the same way as the offline loader and getListMusic,
     * then attaches a new adapter; items is appended to, not cleared.
     */
    public void addDatas(List<Music> massages, List<MusicItem> items, ListView listView) {
        for (Music status : massages) {
            boolean connected = UserHelper.isConnectable(getBaseContext()) || !status.getGratuite().equals("N");
            status.setAvailable(connected);
            items.add(new MusicItem(status));
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setAdded(comparable(items.get(i).getNom()));
        }
        mAdapter = new PlaylistListAdapter(this, this, items, listView);
        mAdapter.notifyDataSetChanged();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns true when any stored playlist entry has exactly this track name, and false when the
     * store is null or empty; matching uses the name, not the product id.
     */
    private boolean comparable(final String nom) {
        Boolean connected = false;
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (nom.equals(arrayList.get(i).getTrackName())) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * Queues a tapped row only when its MP3 or its cover is missing under its product id, so a row
     * with both files present is not queued; a later tap can queue the same index again.
     */
    public void selectMusic(int positionSelected){

        if (!dlm.fileIsDownloaded(String.valueOf(listMusic.get(positionSelected).getId_produit())) || !imageDlm.fileIsDownloaded(String.valueOf(listMusic.get(positionSelected).getId_produit()))) {
            listMusic.get(positionSelected).setSelected(true);

            selectedMusics.add(positionSelected);
        }
    }

    /**
     * Get traduction
     */
    private void getTraduction() {
        TranslationRequest translationRequest = new TranslationRequest(getBaseContext());
        translationRequest.setLanguage(getString(R.string.language));
        // Both outcomes continue to getListCategories; a failure or an unsuccessful result forces
        // the local database path, and only a success supplies the translation that the remote
        // loaders use.
        st_Activity.getSpiceManager().execute(translationRequest, new RequestListener<TranslationResult>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                loadCatFromBdd = true;
                getListCategories();
            }

            @Override
            public void onRequestSuccess(TranslationResult translationResult) {
                if (translationResult == null || !translationResult.isSuccess()) {
                    loadCatFromBdd = true;
                } else {
                    translation = translationResult.getResult();
                    loadCatFromBdd = false;
                }
                getListCategories();
            }
        });
    }

    private void getListCategories() {
        progressBar.setVisibility(View.VISIBLE);

        CategoriesLoader categoriesLoader = new CategoriesLoader(new CategoriesLoaderListener() {
            @Override
            public void categoriesListResult(List<Category> categories, Boolean loadCatBdd) {
                // The flag reported by the loader replaces the one set in the translation step and
                // decides where getListMusic reads from.
                loadCatFromBdd = loadCatBdd;
                getListMusic();
            }
        });
        if (loadCatFromBdd) {
            categoriesLoader.loadCategoriesFromBDD(st_Activity);
        }
        else {
            categoriesLoader.loadCategories(st_Activity, translation);
        }
    }

    private void getListMusic() {
        MusicLoader musicLoader = new MusicLoader(new MusicLoaderListener() {
            @Override
            public void musicListResult(List<Music> musics) {
                // A null list is treated as having no connection: the user is told, and the
                // activity closes.
                if (musics == null) {
                    Toast.makeText(CreatePlaylist.this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Clearing first keeps rows from the offline load or an earlier call from
                    // being duplicated.
                    listMusic.clear();
                    for (Music music : musics) {
                        boolean connected = UserHelper.isConnectable(getBaseContext()) || !music.getGratuite().equals("N");
                        music.setAvailable(connected);
                        listMusic.add(new MusicItem(music));
                    }
                    // Recomputes the added flag for every row.
                    for (int i = 0; i < listMusic.size(); i++) {
                        listMusic.get(i).setAdded(comparable(listMusic.get(i).getNom()));
                    }
                    // A new adapter is built on every load, so mAdapter is the one attached to
                    // listView, which the download code notifies.
                    mAdapter = new PlaylistListAdapter(CreatePlaylist.this, CreatePlaylist.this, listMusic, listView);
                    listView.setAdapter(mAdapter);
                    listView.setOnItemClickListener(CreatePlaylist.this);
                    progressBar.setIndeterminate(false);
                }
            }
        });
        if (loadCatFromBdd) {
            musicLoader.loadMusicFromBDD(st_Activity);
        }
        else {
            musicLoader.loadMusic(st_Activity, translation);
        }
    }

    /**
     * Processes the selectedMusics entry at currentPosition, either starting its MP3 download or
     * skipping to the next entry by recursion, and returns true only when the queue is empty.
     * position is stored on the item, and isTerminated passes currentPosition here. Offline, the
     * method only shows a toast and returns false.
     */
    public boolean downloadAtPosition(int position) {
        if (!ConnectivityBroadcastReceiver.isConnected(this)) {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        } else {
            progressBar.setIndeterminate(true);
            // When currentPosition is past the end of a non-empty queue, every queued track has
            // been handled.
            if (selectedMusics.size() > 0 && selectedMusics.size() > currentPosition) {
                MusicItem musicItem = listMusic.get(selectedMusics.get(currentPosition));
                // The item is marked selected before the check below, so the selection test in
                // that check passes whenever this branch runs.
                musicItem.setSelected(true);
                musicItem.setPosition(position);

                /** if yes start download, otherwise skip to the next selected track */
                if (musicItem.isSelected() && musicItem.isAvailable() && ((!downloadMusic.fileIsDownloaded(String.valueOf(musicItem.getId_produit())) || !downloadImage.fileIsDownloaded(String.valueOf(musicItem.getId_produit())))) && essai < 3) {
                    // check if track name is same -> increment 'essai' if yes
                    if (musicItem.getNom().equals(currentSongTitle)) {
                        // Trace for one title: the first attempt sets essai to 0, each re-entry on
                        // the same title raises it to 1, 2 and then 3, and the next call fails
                        // essai < 3 and skips, so a title is started at most four times in a row.
                        essai++;
                    } else {
                        currentSongTitle = musicItem.getNom();
                        essai = 0;
                    }
                    try {
                        textView.setVisibility(View.VISIBLE);
                        isDownloadingMusic = true;
                        downloadRunning = true;
                        Log.i("DOWNLOAD ACTIVITY", "start download of " + musicItem.getNom());
                        // The MP3 is written under the name temp; encryptFile later reads it there
                        // and writes the encrypted copy under the product id.
                        downloadMusic.startDownloading(musicItem.getPath_track(), String.valueOf("temp"));
                    } catch (IOException e) {
                        Log.e("DOWNLOAD ACTIVITY", "error downloading music", e);
                        // failed resets currentPosition to 0 but leaves selectedMusics as it is.
                        failed();
                    }
                } else {
                    // Skipping clears the attempt counter and advances the queue; the recursion
                    // goes one level deeper for each entry skipped in a row.
                    essai = 0;
                    currentPosition++;
                    downloadAtPosition(position);
                }
            } else {
                // An empty queue ends quietly with no toast and is the only case that returns
                // true.
                if(selectedMusics.size() == 0){
                    finishDownload();
                    return true;
                }
                Toast.makeText(this, getString(R.string.download_ended), Toast.LENGTH_SHORT).show();
                finishDownload();

                // A new list replaces the queue, and every row is deselected so the adapter
                // redraws it unselected.
                selectedMusics = new ArrayList<>();

                for(int i = 0; i < listMusic.size(); i++){
                    listMusic.get(i).setSelected(false);
                }

                mAdapter.notifyDataSetChanged();
            }
        }

        return false;
    }

    private void finishDownload(){
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        currentPosition = 0;
        downloadRunning = false;
    }

    private void encryptFile() {
        // Reads the item for the current queue entry, so currentPosition must not change between
        // the start of the MP3 download and this call.
        MusicItem musicItem = listMusic.get(selectedMusics.get(currentPosition));

        File originFile = new File(dlm.getFile(String.valueOf("temp")));
        // A missing temp file means no track is there to encrypt, so the run stops through failed.
        if (originFile.exists()) {

            File encryptedFile = new File(dlm.getFile(String.valueOf(musicItem.getId_produit())));

            // The activity is passed as the first argument; it implements CryptoListener for
            // isStarting and isTerminated.
            Crypto crypto = new Crypto(this, originFile, encryptedFile);
            crypto.execute(true);
        } else {
            failed();
        }
    }


    @Override
    public void isStarting(boolean isEncrypt) {
        final String message;
        if (isEncrypt) {
            message = getString(R.string.encrypt_in_progress);
        } else {
            message = getString(R.string.decrypt_in_progress);
        }

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only when the activity has a parent and is built on
                        // that parent; one dialog instance is reused for every track.
                        if (getParent() != null) {
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getParent());
                            }
                            // Not cancelable, so the user cannot dismiss it while the file is
                            // processed.
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(message);
                            progressDialog.show();
                        }
                    }
                }
        );
    }

    @Override
    public void isTerminated(boolean encrypt) {

        // The temporary MP3 is deleted whatever the result, so each track starts with a new temp
        // file.
        File temp = new File(dlm.getFile(String.valueOf("temp")));
        if(temp.exists()){
            if(temp.delete()){
                Log.i("DownloadActivity", "Temporary file deleted");
            }
        }
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
        );
        downloadRunning = false;
        // Re-enters the queue at the same currentPosition: if both files now exist, the track is
        // skipped and the next one starts; otherwise it is tried again within the essai limit.
        downloadAtPosition(currentPosition);
    }

    @Override
    public void progressDownloadPercent(int percent) {
        // Only changed values are applied, which limits log output and bar updates when the same
        // percentage is reported repeatedly.
        if (this.percent != percent) {
            Log.d("MUSICCARE", "percent " + percent);
            this.percent = percent;
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
    }

    @Override
    public void failed() {
        // The queue position returns to 0 and downloadRunning is cleared, so the next online tap
        // restarts processing from the first queued entry.
        finishDownload();
        Toast.makeText(this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void downloadEnded() {

        /**
         * after the track -> download the cover, then encrypt the file
         */
        if (isDownloadingMusic) {
            // Cleared before the cover starts, so the next downloadEnded call is taken as the end
            // of the cover.
            isDownloadingMusic = false;

            Music m = listMusic.get(selectedMusics.get(currentPosition));
            try {
                    Log.i("DOWNLOAD ACTIVITY", "start download cover of " + m.getNom());
                    // The cover is saved directly under the product id, unlike the MP3, which goes
                    // to temp first.
                    downloadImage.startDownloading("http://www.media-host.example/upload/modules/mosaic/produit/" + m.getThumbnail(), String.valueOf(m.getId_produit()));
            } catch (IOException e) {
                    Log.e("DOWNLOAD ACTIVITY", "error downloading music", e);
                    // If the cover cannot be started, encryption still goes ahead with just the
                    // track.
                    encryptFile();
            }
        } else {
            Log.i("DOWNLOAD ACTIVITY", "download ended !");
            textView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            // Encryption follows the cover, and its completion in isTerminated moves the queue
            // forward.
            encryptFile();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the MP3 transfer is cancelled here; onDestroy cancels both.
        downloadMusic.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadMusic.cancel();
        downloadImage.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // addPlaylist and removePlaylist change this row icon directly, as well as refreshing
        // through the adapter.
        ImageView ic_playlist_add = (ImageView) v.findViewById(R.id.ic_playlist_add);
        MusicItem app = listMusic.get(position);
        // Copies the row's fields into a plain Music, which becomes the music stored in the
        // Playlist.
        final Music music = new Music();
        music.setId_produit(app.getId_produit());
        music.setDescription(app.getDescription());
        music.setAvailable(app.isAvailable());
        music.setGratuite(app.getGratuite());
        music.setId_rubrique(app.getId_rubrique());
        music.setImage(app.getImage());
        music.setNom(app.getNom());
        music.setPosition(app.getPosition());
        music.setLongueur(app.getLongueur());
        music.setTemps_1(app.getTemps_1());
        music.setTemps_2(app.getTemps_2());
        music.setTemps_3(app.getTemps_3());
        music.setPosition(app.getPosition());
        // A row already added is removed; otherwise, offline, a track can be added only when both
        // its MP3 and its cover exist locally.
        if (!app.isAdded()) {
            if (!ConnectivityBroadcastReceiver.isConnected(this)) {
                if (dlm.fileIsDownloaded(String.valueOf(app.getId_produit())) && imageDlm.fileIsDownloaded(String.valueOf(app.getId_produit()))) {
                    addPlaylist(music, ic_playlist_add);
                } else {
                    Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Online, the track is queued and downloading is started unless a run is already in
                // progress, and the row is added to the playlist in either case.
                selectMusic(position);
                // When a run is already going, downloadAtPosition is not called and the new index
                // just waits in the queue; both branches add the row to the playlist.
                if(downloadRunning || !downloadAtPosition(position)){
                    addPlaylist(music, ic_playlist_add);
                }
                else{
                    System.out.println("is present");
                    addPlaylist(music, ic_playlist_add);
                }

            }
        } else {
            removePlaylist(app, ic_playlist_add);
        }
    }

    private void addPlaylist(final Music music, final ImageView ic_playlist_add){
        // Reads a fresh copy of the stored playlists instead of using the field.
        ArrayList<Playlist> arrayList = SharedPreference.getInstance().getPlaylists(this);

        // The unique id is the product id as a string, and every entry built here has order 0 and
        // type U.
        final Playlist app = new Playlist();
        app.setId_produit(music.getId_produit());
        app.setTrackName(music.getNom());
        app.setImage(music.getImage());
        app.setSq_oder(0);
        app.setMusic(music);
        app.setUniqueId(String.valueOf(music.getId_produit()));
        app.setObjectif(Constants.TYPE_SEANCE.U);
        app.setPosition(music.getPosition());

        // Only the first row with the same name is marked added.
        for(int i = 0; i<listMusic.size(); i++){
            if(listMusic.get(i).getNom().equals(app.getTrackName())){
                MusicItem m = listMusic.get(i);
                m.setAdded(true);
                break;
            }
        }

        if (arrayList == null || arrayList.size() == 0) {
            SharedPreference.getInstance().addFavorite(this, app);
            SharedPreferenceUniqueId.getInstance().saveId(this, app.getUniqueId());
            ic_playlist_add.setImageResource(R.drawable.ic_check);
            mAdapter.notifyDataSetChanged();
        } else if (arrayList != null && arrayList.size() > 0) {
            boolean equals = false;
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getTrackName().equals(app.getTrackName())) {
                    equals = true;
                    break;
                }
            }
            // A track name that is already stored turns the add into a removal, so this method
            // works as a toggle on the stored list.
            if (equals) {
                removePlaylist(music, ic_playlist_add);
            } else {
                SharedPreferenceUniqueId.getInstance().saveId(this, app.getUniqueId());
                SharedPreference.getInstance().addFavorite(this, app);
                ic_playlist_add.setImageResource(R.drawable.ic_check);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void removePlaylist(final Music music, ImageView ic_playlist_add){
        // Stays null when no row in listMusic has this name, and is then passed to removeid as
        // null.
        String uniqueId = null;
        ArrayList<Playlist> arrayList = SharedPreference.getInstance().getPlaylists(this);

        final Playlist app = new Playlist();
        app.setId_produit(music.getId_produit());
        app.setTrackName(music.getNom());
        app.setImage(music.getImage());
        app.setSq_oder(0);
        app.setMusic(music);
        app.setUniqueId(String.valueOf(music.getId_produit()));
        app.setObjectif(Constants.TYPE_SEANCE.U);
        app.setPosition(music.getPosition());

        // When nothing is stored, nothing changes, not even the row flag or the icon.
        if (arrayList != null && arrayList.size() > 0) {
            for(int i = 0; i<listMusic.size(); i++){
                if(listMusic.get(i).getNom().equals(app.getTrackName())){
                    MusicItem m = listMusic.get(i);
                    uniqueId = app.getUniqueId();
                    m.setAdded(false);
                    break;
                }
            }
            ic_playlist_add.setImageResource(R.drawable.ic_playlist_add);
            mAdapter.notifyDataSetChanged();
            int index = -1;
            // The stored entry is found by track name, and its index, if found, is passed to
            // removeSpecifiedFavorite.
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getTrackName().equals(app.getTrackName())) {
                    index = i;
                    break;
                }
            }
            // Only the first stored entry with this name is removed; if none is found, the stored
            // list is left unchanged.
            if (index != -1) {
                SharedPreference.getInstance().removeSpecifiedFavorite(this, index);
            }
            SharedPreferenceUniqueId.getInstance().removeid(this, uniqueId);
        }
    }
}
